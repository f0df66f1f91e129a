/*
 * Shows the archived saved papers in a list through SavedPapersAdapter and keeps the empty-state
 * view and delete-all button in step with the data. The list is read from PdfPagesArchiveManager
 * and padded with placeholder entries on wide screens. A new adapter is built in onCreateView and
 * again in each onResume, after corrupted pages are removed. Single and bulk deletions are
 * confirmed by dialog, applied to the archive and forwarded to mOtherFragmentInstance so the
 * sibling list is updated too.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.PreviousPapersFragment;
import com.ralvania.android.utils.DialogHelper;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.TrackerUtil;

import java.util.List;

public class SavedPapersFragment extends PreviousPapersFragment {

    private static final String TAG = "SavedPapersFragment";

    /**
     * These fields are filled by ButterKnife.bind in onCreateView, so they can only be used after
     * it.
     */
    @BindView(R.id.lv_old_papers)
    ListView mListView;

    @BindView(R.id.ll_no_old_papers)
    View mNoPapersContainer;

    @BindView(R.id.ll_watch_old_papers)
    View mWatchPapersContainer;

    @BindView(R.id.tv_delete_old_papers)
    TextView mTvDeleteAllOldPapers;

    private SavedPapersAdapter mAdapter;

    public SavedPapersFragment() {
        // Required empty public constructor
    }

    public static SavedPapersFragment newInstance() {
        return new SavedPapersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_old_papers, container, false);
        ButterKnife.bind(this, view);
        setData();

        return view;
    }

    @OnClick(R.id.tv_delete_old_papers)
    public void click() {
        promptDeleteAllPapersDialog();
    }

    /**
     * Pads a list of 1 to 9 papers with empty objects up to the maximum; for example 3 papers get
     * 7 placeholders. An empty list stays empty so the no-papers view is shown. The passed list is
     * modified and returned.
     */
    private List<SavedPaperObject> completeMaxNumberOfObjects(List<SavedPaperObject> savedPaperObjects) {
        int objectsSize = savedPaperObjects.size();
        if (objectsSize > 0 && objectsSize < SavedPapersAdapter.MAX_NUMBER_OF_SAVED_PAPERS) {
            for (byte i = 0; i < SavedPapersAdapter.MAX_NUMBER_OF_SAVED_PAPERS - objectsSize; i++) {
                savedPaperObjects.add(new SavedPaperObject());
            }
        }

        return savedPaperObjects;
    }

    /**
     * Reads the archive and creates a fresh adapter linked back to this fragment, so single
     * deletions call back into loadData.
     */
    private void setData() {
        List<SavedPaperObject> dataList = getDataListFromArchive();
        toggleDeleteAllButton(dataList);
        mAdapter = new SavedPapersAdapter((NewspaperActivityAbstract) getActivity(), R.layout.item_old_paper_cell,
                dataList);
        mAdapter.setFragment(this);
        mListView.setAdapter(mAdapter);
        toggleLayoutsVisibility(dataList);
    }

    /**
     * Padding uses the same screen-size threshold as SavedPapersAdapter.getCount, which then
     * reports a fixed row count.
     */
    private List<SavedPaperObject> getDataListFromArchive() {

        List<SavedPaperObject> savedPapers = PdfPagesArchiveManager.getInstance().getAllArchivedPdfPages();
        if (ScreenSizeUtil.getScreenSize(getActivity()) > 200) {
            savedPapers = completeMaxNumberOfObjects(savedPapers);
        }

        return savedPapers;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Corrupted pages are dropped before the archive is read so they do not appear as rows.
        PdfPagesArchiveManager.getInstance().removeCorruptedPagesIfNeeded();
        setData();
    }

    /**
     * A null or empty list shows the no-papers view; padding never hides this case because an
     * empty list is not padded.
     */
    private void toggleLayoutsVisibility(List<SavedPaperObject> list) {
        if (list == null) {
            mWatchPapersContainer.setVisibility(View.GONE);
            mNoPapersContainer.setVisibility(View.VISIBLE);
        } else if (list.size() > 0) {
            mWatchPapersContainer.setVisibility(View.VISIBLE);
            mNoPapersContainer.setVisibility(View.GONE);
        } else {
            mWatchPapersContainer.setVisibility(View.GONE);
            mNoPapersContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirming deletes here and then asks the sibling fragment, if set, to run its own
     * delete-all handling.
     */
    public void promptDeleteAllPapersDialog() {

        View.OnClickListener onDeleteAllPapers = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteAllPapersClickedConfirmed();
                if (mOtherFragmentInstance != null) {
                    mOtherFragmentInstance.onDeleteAllPapersClickedConfirmed();
                }
            }
        };

        DialogHelper.showDeleteAllPapersDialog(getActivity(), onDeleteAllPapers);
    }

    @Override
    public void loadData() {
        L.d(TAG, "loadData() called");
        List<SavedPaperObject> dataList = getDataListFromArchive();
        toggleDeleteAllButton(dataList);
        mAdapter.setData(dataList);
        toggleLayoutsVisibility(dataList);
    }

    @Override
    public void onDeleteAllPapersClickedConfirmed() {

        // Archive first, then the adapter rows; null is passed below to force the no-papers
        // layout.
        PdfPagesArchiveManager.getInstance().removeAllSavedPapersInArchive();
        mAdapter.removeAllPapers();
        TrackerUtil.sendDeleteAllPapersEvent(getActivity());
        toggleLayoutsVisibility(null);

        if (getActivity() instanceof NewspaperActivityAbstract) {
            NewspaperActivityAbstract act = (NewspaperActivityAbstract) getActivity();
            PDFPages currentPdfPages = act.getCurrentPdfPages();
            // An older paper still on screen is replaced by today's paper.
            if (currentPdfPages != null && !currentPdfPages.isTodayNewsPaper()) {
                act.loadTodayNewsPaper();
            }
        }
    }

    @Override
    public void onDeleteNewspaperClickedConfirmed() {
        loadData();
        if (mOtherFragmentInstance != null) {
            mOtherFragmentInstance.onDeleteNewspaperClickedConfirmed();
        }
    }

    /**
     * Delete all is shown only with at least two dated entries; placeholders are not counted and
     * the loop stops as soon as a second one is found.
     */
    private void toggleDeleteAllButton(List<SavedPaperObject> list) {
        int validPapersCount = 0;
        for (byte i = 0; i < list.size(); i++) {
            if (list.get(i).getDate() != null) {
                validPapersCount++;
            }

            if (validPapersCount > 1) {
                break;
            }
        }

        if (validPapersCount > 1) {
            mTvDeleteAllOldPapers.setVisibility(View.VISIBLE);
        } else {
            mTvDeleteAllOldPapers.setVisibility(View.GONE);
        }
    }
}
