/*
 * Shows the articles saved in shared preferences as a RecyclerView list and opens one when it is
 * tapped. onCreate binds the views, wires the edit and exit buttons and starts the IdxTask work.
 * onResume rebuilds the adapter from SharedPrefsUtil each time the screen comes back. The edit
 * button toggles an action mode shared with SavedArticlesAdapter: the activity attaches its
 * ItemTouchHelper and sets the adapter flag, after which rows show remove icons and swipes remove
 * articles. The adapter calls back through ISavedArticleClickListener for taps and through
 * endActionMode when the last article is removed.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.saved_articles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.ads.IdxTask;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.base_screen.BaseActivity;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.List;

public class SavedArticlesActivity extends BaseActivity implements ISavedArticleClickListener, View.OnClickListener
{
    /**
     * ButterKnife.bind in onCreate fills these view fields through
     * SavedArticlesActivity_ViewBinding; they are null before that call.
     */
    @BindView(R.id.saved_articles_edit)                   protected ImageView mEditBtn;
    @BindView(R.id.saved_articles_container)         protected RecyclerView mContainer;
    @BindView(R.id.empty_list_notice_container)        protected RelativeLayout mNoticeContainer;
    @BindView(R.id.activity_saved_articles_tool_title) protected Toolbar  mToolbarView;
    @BindView(R.id.bookmarks_exit_button)              protected ImageView mExitButton;

    /**
     * Replaced with a fresh instance on every onResume; the swipe callback reads this field when a
     * swipe happens, so it always works on the current adapter.
     */
    private SavedArticlesAdapter mSavedArticlesAdapter;
    /**
     * Created once and reused across adapter rebuilds; attached to mContainer only while action
     * mode runs.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_articles);

        // Must run before any view field is touched, since this call is what assigns them.
        ButterKnife.bind(this);

        mToolbarView.setTitle("");
        setSupportActionBar(mToolbarView);

        initButtons();

        SharedPrefsUtil.getInstance().saveIsAnimationStatusUpd(this, true);

        setAdvertisingId();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Read before initRecyclerList swaps the adapter, because the new adapter starts with
        // action mode off; on the first resume after onCreate the adapter is still null, so this
        // is false.
        boolean wasInActionMode = mSavedArticlesAdapter != null && mSavedArticlesAdapter.isInActionMode();
        initRecyclerList();
        // Action mode active before the rebuild is entered again on the new adapter.
        if (wasInActionMode)
        {
            // endActionMode resets the icon and detaches the touch helper first; runActionMode
            // then re-attaches it and flags the new adapter, but it returns early if the reloaded
            // list is empty, leaving the screen out of action mode with the empty notice shown.
            endActionMode();
            runActionMode();
        }
    }

    private void initButtons()
    {
        mEditBtn.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
    }

    private void setAdvertisingId()
    {
        L.methodFlow(TAG, "setAdvertisingId() SavedArticlesActivity");

        // When nothing is stored under "ad key", a new IdxTask is executed; otherwise the static
        // sendRequestToIdx is called directly.
        if (SharedPreferenceWrapper.getString("ad key").isEmpty())
            new IdxTask(this).execute();
        else
            IdxTask.sendRequestToIdx(this);
    }

    /**
     * initialize RecyclerView[list]
     */
    private void initRecyclerList()
    {
        // Runs on every resume, so the list is reloaded from shared preferences each time the
        // screen comes back and picks up changes made elsewhere.
        mContainer.setLayoutManager(new LinearLayoutManager(this));

        mSavedArticlesAdapter = new SavedArticlesAdapter(this);
        mContainer.setAdapter(mSavedArticlesAdapter);

        // Builds the helper only on the first call; later rebuilds reuse it.
        initTouchHelper();

        DefaultItemAnimator animator = new DefaultItemAnimator();
        mContainer.setItemAnimator(animator);
        loadSavedArticles();
    }

    /**
     * Load articles, which were stored in shared preferences
     */
    private void loadSavedArticles()
    {
        List<Article> markedArticles = SharedPrefsUtil.getInstance().getMarkedArticles(this);
        // The adapter keeps this list as its own data and removes entries from it directly.
        mSavedArticlesAdapter.setData(markedArticles);
        checkIsListEmpty();
    }

    /**
     * init Touch Helper
     */
    private void initTouchHelper()
    {
        if (mItemTouchHelper != null) return;

        // No drag directions and both horizontal swipe directions are set, so rows can be swiped
        // but never reordered; onMove returning false also keeps the order.
        ItemTouchHelper.SimpleCallback simple = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1)
            {
                L.i("SavedArticlesActivity onMove");
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i)
            {
                L.i("SavedArticlesActivity item swiped");
                // Swipes are acted on only in action mode; the helper is also detached outside it,
                // so this is a second guard.
                if (!mSavedArticlesAdapter.isInActionMode()) return;

                SavedArticlesAdapter.SavedArticleItem articleItem =
                        (SavedArticlesAdapter.SavedArticleItem) viewHolder;

                // The Article is read back from the tag that onBindViewHolder puts on the row's
                // root view.
                Article article = (Article) articleItem.mRootView.getTag();

                if (article != null)
                {
                    mSavedArticlesAdapter.removeMarkedItem(article);
                    // After the last article is removed, the edit state is closed, which also
                    // shows the empty-list notice.
                    if (mSavedArticlesAdapter.getItemCount() == 0)
                    {
                        endActionMode();
                    }
                }
            }
        };

        mItemTouchHelper = new ItemTouchHelper(simple);
    }

    private void checkIsListEmpty()
    {
        // Shows or hides the empty-list notice from the adapter's current item count; it is called
        // after loading and after leaving action mode.
        if (mSavedArticlesAdapter.getItemCount() == 0)
            mNoticeContainer.setVisibility(View.VISIBLE);
        else
            mNoticeContainer.setVisibility(View.GONE);
    }

    @Override
    public void OnSavedArticleClicked(Article article)
    {
        String link = article.getAndroid();

        // Articles without a guid whose link contains "externalurl=true" open in whatever app
        // handles the link through ACTION_VIEW. Every other article, including all with a guid,
        // goes to the in-app viewer with this activity's name as the source and false as the last
        // argument.
        if(article.getGuid() == null) {
            if(link.contains("externalurl=true")){
                startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }else {
                IntentUtil.getInstance().startArticleViewer(this, article,
                        "SavedArticlesActivity", false);
            }
        }else {
            IntentUtil.getInstance().startArticleViewer(this, article,
                    "SavedArticlesActivity", false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.saved_articles_edit:
            {
                // The edit button switches action mode on or off based on the adapter's current
                // flag.
                if (mSavedArticlesAdapter.isInActionMode()) endActionMode();
                else   runActionMode();
                break;
            }

            case R.id.bookmarks_exit_button: onBackPressed(); break;

            default: break;
        }
    }

    /**
     * Finish Action Mode.
     * Stop tracking swiping item.
     * Make adapter out of action mode
     */
    public void endActionMode()
    {
        // Public so the adapter can call it when its last item is removed. Passing null to
        // attachToRecyclerView detaches the helper so swipes stop being tracked, and the final
        // notice check covers lists emptied while editing.
        mEditBtn.setImageResource(R.drawable.ic_action_edit);
        mItemTouchHelper.attachToRecyclerView(null);
        setAdapterActionMode(false);
        checkIsListEmpty();
    }

    /**
     * Start Action Mode.
     * Start tracking swiping item;
     * Make adapter in action mode
     */
    private void runActionMode()
    {
        // With no articles, tapping edit does nothing and the icon stays unchanged.
        if (mSavedArticlesAdapter.getItemCount() == 0) return;

        mEditBtn.setImageResource(R.drawable.ic_action_ic_check);
        mItemTouchHelper.attachToRecyclerView(mContainer);
        setAdapterActionMode(true);
    }

    private void setAdapterActionMode(boolean isInActionMode)
    {
        mSavedArticlesAdapter.setIsInActionMode(isInActionMode);
        // A full rebind is needed because onBindViewHolder reads the flag to show or hide each
        // row's remove icon and to set its click listener.
        mSavedArticlesAdapter.notifyDataSetChanged();
    }
}
