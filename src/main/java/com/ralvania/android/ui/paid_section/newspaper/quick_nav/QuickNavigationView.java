/*
 * Shows a collapsible strip for jumping through newspaper pages: a horizontal row of page
 * thumbnails and a row of section headlines, kept in step so the section in view is highlighted.
 * Page data, read from the host at construction or passed to setNewData, is flattened into a
 * section-to-global-page matrix and a page-to-section map that the scroll and lookup methods rely
 * on. Scrolling the thumbnails moves the highlight through a scroll listener, while tapping a
 * headline smooth-scrolls the thumbnails to that section's first page and suppresses the
 * listener's highlight updates during that scroll. The host, which is the context cast to both
 * IQuickNavigation and Activity, drives opening and closing and gets header text and thumbnail
 * taps.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Section;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.adapters.SpeedyLayoutManager;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.adapters.ThumbnailsAdapter;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.TrackerUtil;

import java.util.ArrayList;
import java.util.List;

public class QuickNavigationView extends LinearLayout implements IQuickNavigation.IMoveToSection, IQuickNavigation.IOnThumbnailClicked {
    private final String TAG = QuickNavigationView.class.getSimpleName();
    /**
     * Section names starting with this prefix are parsed as a date: the date is reformatted for
     * the header and the headline shows a fixed label instead of the name.
     */
    private final String HADASHOT_IDENTIFIER_FROM_SERVER = "202";

    private IQuickNavigation mIQuickNavigation;
    private ThumbnailsAdapter mThumbnailAdapter;
    private MusafimHeadlinesAdapter mMusafimHeadlinesAdapter;

    @BindView(R.id.rv_thumbnails_quick_nav) protected RecyclerView mRVThumbnails;
    @BindView(R.id.rv_musafim_headlines_quick_nav) protected RecyclerView mRVMusafimHeadlines;

    private PDFPages mPdfPages;
    private int[][] mSectionPageMatrix; // per section, the global indices of its pages
    /**
     * Global page index to section index; SparseIntArray.get returns 0 for a page it does not
     * hold, so unknown pages fall into the first section.
     */
    private SparseIntArray mPageToSectionMap = new SparseIntArray(); //page 2 -> 1
    /**
     * Thumbnail columns needed to span the screen width, rounded up; -1 until a thumbnail has been
     * laid out and measured.
     */
    private int mNumberOfImagesFittingInThumbnailsRecyclerView = -1;

    private int mCurrentSectionInQuickNavigation;
    /**
     * First visible thumbnail position seen at the last scroll update, used to skip repeated
     * highlight lookups.
     */
    private int mLastScrolledPositionInThumbnails = -1;
    /**
     * Pixels the view grows on open and shrinks on close, derived from screen density.
     */
    private int mHeightAnimationForView;
    private boolean mSizeThresholdFlag;
    /**
     * Set after a headline tap so onScrolled does not move the highlight away from the chosen
     * section; the scroll listener clears it.
     */
    private boolean mBlockScrollSectionChange;
    private boolean mScrollSettling;
    private String mStringCurrentPaperDateForTitle;

    /**
     * Skips all setup in the layout editor; otherwise the context is cast to IQuickNavigation here
     * and to Activity in many methods, so it must be the host.
     */
    public QuickNavigationView(Context context, AttributeSet attrs, int defStyleAttr) throws ClassCastException {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            if (!(context instanceof Activity) && !(context instanceof IQuickNavigation)) {
                throw new ClassCastException();
            }
            mIQuickNavigation = (IQuickNavigation) context;
            init(context);
        }
    }

    public QuickNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickNavigationView(Context context) {
        this(context, null, 0);
    }

    /**
     * Binding must follow inflation, because every later step uses the two RecyclerViews; if the
     * host has no page data yet, both lists stay empty until setNewData.
     */
    private void init(Context context) {
        inflate(context, R.layout.quick_navigation, this);
        ButterKnife.bind(this);

        mPdfPages = mIQuickNavigation.getCurrentPdfPages();

        if (mPdfPages != null) {
            getDataFromSectionsForQuickNavigation();
        }

        calculateViewAnimation(context);
    }

    /**
     * Opening grows the view over 300 ms and, when the animation starts, blocks the host's other
     * clicks, jumps the thumbnails to the position and reports the open event; the page is marked
     * selected and clicks restored only at the end. Closing shrinks it by the same amount, but
     * only while the view is taller than 50 pixels.
     */
    public void animateOpenClose(final int position, boolean open) {
        if (open) {
            ViewPropertyObjectAnimator.animate(this)
                    .heightBy(mHeightAnimationForView)
                    .setDuration(300)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mIQuickNavigation.disableOtherClicks();
                            performScroll(position);
                            TrackerUtil.sendOpenedQuickNavigationEvent((Activity) mIQuickNavigation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setSelection(position);
                            mIQuickNavigation.enableOtherClicks();
                        }
                    })
                    .get()
                    .start();
        } else {
            if (getHeight() > 50) {
                ViewPropertyObjectAnimator.animate(this)
                        .heightBy(-mHeightAnimationForView)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mIQuickNavigation.disableOtherClicks();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mIQuickNavigation.enableOtherClicks();
                            }
                        })
                        .setDuration(300)
                        .get()
                        .start();
            }
        }
    }

    /**
     * Converts 200 dp to pixels: at 480 dpi, 480 / 160 × 200 gives 600 pixels.
     */
    private void calculateViewAnimation(Context context) {
        int viewHeight = 200;
        double density = (float) ScreenSizeUtil.getScreenDensityDpi(context);
        mHeightAnimationForView = (int) (density / 160 * viewHeight);
    }

    public void setNewData(PDFPages pdfPages) {
        mPdfPages = pdfPages;
        getDataFromSectionsForQuickNavigation();
    }

    /**
     * Takes the first laid-out thumbnail's width as every thumbnail's width: a 1080-pixel screen
     * and 250-pixel thumbnails give ceil(4.32) = 5. With no child yet the value stays -1, so the
     * next call retries.
     */
    private void calculateNumberOfThumbnailsThatFitInScreen() {
        View view = mRVThumbnails.getChildAt(0);
        if (view == null) {
            return;
        }
        int viewWidth = view.getWidth();
        mNumberOfImagesFittingInThumbnailsRecyclerView = (int) Math.ceil(((double) ScreenSizeUtil.getScreenWidthInPixels((Activity) mIQuickNavigation)) / viewWidth);
    }

    /**
     * Numbers all pages globally in section order: sections of 3 and 2 pages give the matrix
     * [[0,1,2],[3,4]] and map pages 0–2 to section 0 and 3–4 to section 1. Pages without an image
     * URL are still numbered, but both adapters are built only when at least one page has a URL.
     */
    private void getDataFromSectionsForQuickNavigation() {
        if (mPdfPages != null) {
            int currentPageGlobally = 0, i = 0;
            List<String> urls = new ArrayList<>();
            List<String> headlineNames = new ArrayList<>();
            List<Section> sections = mPdfPages.getSections();
            mSectionPageMatrix = new int[sections.size()][];
            for (Section section : sections) {
                List<Page> pages = section.getPages();
                if (mSectionPageMatrix[i] == null) {
                    mSectionPageMatrix[i] = new int[pages.size()];
                }
                int localSection = 0;
                for (Page page : pages) {
                    if (page.getImageUrl() != null)
                        urls.add(page.getImageUrl());
                    mSectionPageMatrix[i][localSection] = currentPageGlobally;
                    mPageToSectionMap.put(currentPageGlobally, i);
                    localSection++;
                    currentPageGlobally++;
                }
                i++;
            }

            if (!urls.isEmpty()) {
                setThumbnailViewLogic();
            } else {
                L.e(TAG, "image links are null, not starting thumbnail recycler");
            }

            // Headline names are gathered in a second pass that skips null names; the header date
            // comes from the prefixed section's name.
            for (Section section : sections) {
                String sectionName = section.getName();
                if (sectionName != null) {
                    if (sectionName.startsWith(HADASHOT_IDENTIFIER_FROM_SERVER)) {
                        mStringCurrentPaperDateForTitle = DateFormatUtil.getInstance().reformatDate(sectionName, "yyyy-MM-dd", "dd.MM.yy");
                        sectionName = "חדשות";
                    }
                    headlineNames.add(sectionName);
                }
            }
            if (!urls.isEmpty()) {
                setMusafimLogic(headlineNames);
            }
        }
    }

    /**
     * In endless mode the row starts near the middle of its Integer.MAX_VALUE positions so it can
     * scroll both ways; an even headline count moves the start 3 further, e.g. 1073741823 + 3 =
     * 1073741826, which with 4 headlines lands on headline 2.
     */
    private void setMusafimLogic(List<String> dataList) {
        boolean isBigger = calculateShouldBeEndless(dataList);
        mMusafimHeadlinesAdapter = new MusafimHeadlinesAdapter((Activity) mIQuickNavigation, dataList, this, isBigger);
        mRVMusafimHeadlines.setAdapter(mMusafimHeadlinesAdapter);

        if (isBigger) {
            int start;
            if (dataList.size() % 2 == 0) {
                start = Integer.MAX_VALUE / 2 + 3;
            } else {
                start = Integer.MAX_VALUE / 2;
            }
            mRVMusafimHeadlines.getLayoutManager().scrollToPosition(start);
        }
    }

    /**
     * Measures each headline unconstrained in a throwaway copy of the row layout and adds every
     * row's side margins: four 200-pixel headlines with 16-pixel margins give 800 + 128 = 928,
     * which on a 1080-pixel screen is not endless.
     */
    private boolean calculateShouldBeEndless(List<String> dataList) {
        int screenWidth = ((Activity) mIQuickNavigation).getResources().getDisplayMetrics().widthPixels;
        View view = LayoutInflater.from((Activity) mIQuickNavigation).inflate(R.layout.musafim_headline, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_headline_musafim);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        int leftMargin = lp.leftMargin, rightMargin = lp.rightMargin;
        int totalWidth = 0;
        for (String curstring : dataList)
        {
            tv.setText(curstring);
            tv.measure(0, 0);       //must call measure!
            totalWidth += (tv.getMeasuredWidth());  //get width
        }
        int leftRightMarginAllViews = (leftMargin + rightMargin) * dataList.size();
        totalWidth += leftRightMarginAllViews;
        return (totalWidth >= screenWidth);
    }

    /**
     * Installs the thumbnail adapter and layout manager; the listener added here is the only place
     * where scrolling moves the headline highlight.
     */
    private void setThumbnailViewLogic() {
        mThumbnailAdapter = new ThumbnailsAdapter((Activity) mIQuickNavigation, this, mPdfPages);
        mRVThumbnails.setAdapter(mThumbnailAdapter);
        mRVThumbnails.setHasFixedSize(true);
        ((SimpleItemAnimator) mRVThumbnails.getItemAnimator()).setSupportsChangeAnimations(false);
        final SpeedyLayoutManager speedyLayoutManager = new SpeedyLayoutManager((Activity) mIQuickNavigation, LinearLayoutManager.HORIZONTAL, false);
        mRVThumbnails.setLayoutManager(speedyLayoutManager);
        mRVThumbnails.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Settling resets the block set by a headline tap, and a drag that interrupts a
                // settling scroll releases it as well.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mBlockScrollSectionChange = false;
                        mScrollSettling = true;
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (mBlockScrollSectionChange && mScrollSettling) {
                            mBlockScrollSectionChange = false;
                        }
                        mScrollSettling = false;
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE:
                        mScrollSettling = false;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Highlights the section of the first visible thumbnail unless a headline tap has
                // fixed the highlight.
                if (!mBlockScrollSectionChange) {
                    int firstVisiblePosition = speedyLayoutManager.findFirstVisibleItemPosition();
                    changeRedSectionHeaderAfterScroll(firstVisiblePosition);
                }
            }
        });
    }

    /**
     * Does nothing while no thumbnail adapter exists, which is the case when no page had an image
     * URL.
     */
    public void setSelection(int position) {
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.setSelection(position);
        }
    }

    /**
     * Only a change in the first visible position triggers a map lookup and a full headline
     * rebind.
     */
    private void changeRedSectionHeaderAfterScroll(int position) {
        if (mLastScrolledPositionInThumbnails == position) {
            return;
        }
        mLastScrolledPositionInThumbnails = position;
        mCurrentSectionInQuickNavigation = mPageToSectionMap.get(mLastScrolledPositionInThumbnails);
        mMusafimHeadlinesAdapter.setRedHeadline(mCurrentSectionInQuickNavigation);
    }

    /**
     * Picks the first section whose last global page is at least the position minus one: with
     * [[0,1,2],[3,4]] and position 4, section 0 ends at 2 < 3, so section 1 names the header. The
     * text joins the section name, or the news string for the prefixed section, with the stored
     * date; a null name leaves the header unchanged.
     */
    public void changeHeaderName(int firstCompletelyVisibleItemPosition) {
        if (mPdfPages != null) {
            ArrayList<Section> sections = (ArrayList<Section>) mPdfPages.getSections();
            String headline = "";
            for (int i = 0; i < mSectionPageMatrix.length; i++) {
                if (mSectionPageMatrix[i].length > 0 && mSectionPageMatrix[i][mSectionPageMatrix[i].length - 1] >= firstCompletelyVisibleItemPosition - 1) {
                    String sectionName = sections.get(i).getName();
                    if (sectionName == null) {
                        return;
                    }
                    if (sectionName.startsWith(HADASHOT_IDENTIFIER_FROM_SERVER)) {
                        headline = ((Activity) mIQuickNavigation).getString(R.string.news) + " \u00b7 " + mStringCurrentPaperDateForTitle;
                    } else {
                        headline = sectionName + " \u00b7 " + mStringCurrentPaperDateForTitle;
                    }
                    mIQuickNavigation.paperHeaderTextUpdate(headline);
                    return;
                }
            }
        } else {
            L.e(TAG, "pdf pages are null");
        }
    }

    /**
     * Scrolls to the section's first global page; an empty section or an out-of-range index throws
     * inside and is only logged.
     */
    @Override
    public void moveToSection(int section) {
        try {
            performSmoothScroll(mSectionPageMatrix[section][0], section);
        } catch (ArrayIndexOutOfBoundsException error) {
            L.e(TAG, error.getMessage());
        }
    }

    // On opening quick navigation
    public void performScroll(int position) {
        // Jumps the thumbnails, without animation, so the given page comes into view, and
        // highlights the matching section; any NullPointerException, such as when no thumbnail is
        // laid out yet, ends the method silently.
        try {
            // always equal to -1 until it finds the value
            if (mNumberOfImagesFittingInThumbnailsRecyclerView == -1) {
                calculateNumberOfThumbnailsThatFitInScreen();
            }

            SpeedyLayoutManager layoutManager = (SpeedyLayoutManager) mRVThumbnails.getLayoutManager();
            // Holds the first completely visible position despite its name; if it already equals
            // the target, nothing is scrolled or re-highlighted.
            int lastVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

            int resultingPosition;
            final boolean needsCorrection;
            // Move to view selected position in quickNavigation
            if (position > lastVisiblePosition) {
                // A forward jump only brings the target in at the far end, so it aims N - 1 pages
                // further: page 10 with 5 columns scrolls to 14.
                resultingPosition = position + mNumberOfImagesFittingInThumbnailsRecyclerView - 1;
                needsCorrection = true;
            } else if (position == lastVisiblePosition) {
                return;
            } else {
                resultingPosition = position;
                needsCorrection = false;
            }

            mRVThumbnails.scrollToPosition(resultingPosition);
            // Correct the offset left over after scrolling to the resulting position
            if (needsCorrection) {
                View view = mRVThumbnails.getChildAt(0);
                // Five 250-pixel columns overshoot a 1080-pixel screen by 170 pixels; the 100 ms
                // delay lets the jump lay out before that remainder is scrolled.
                final int scrollError = (mNumberOfImagesFittingInThumbnailsRecyclerView * view.getWidth()) - ScreenSizeUtil.getScreenWidthInPixels((Activity) mIQuickNavigation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRVThumbnails.smoothScrollBy(scrollError, 0);
                    }
                }, 100);
            }

            // Highlights the section of the scroll target, not of the requested page.
            mMusafimHeadlinesAdapter.setRedHeadline(mPageToSectionMap.get(resultingPosition));
            mCurrentSectionInQuickNavigation = mPageToSectionMap.get(resultingPosition);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * @param page           first page in a selected section
     * @param selectedButton selected section
     */
    private void performSmoothScroll(int page, int selectedButton) {
        // Computes the pixel distance from the first completely visible thumbnail to the section's
        // first page, from the first child's width and its gap to the list's right edge, plus one
        // width when a child exists at index N. Sections at or after the highlighted one scroll by
        // the negated distance, earlier ones by the positive distance.
        int currentSectionHeadline = mMusafimHeadlinesAdapter.getRedHeadlinePosition();
        SpeedyLayoutManager layoutManager = (SpeedyLayoutManager) mRVThumbnails.getLayoutManager();
        int lastVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        View firstView = mRVThumbnails.getChildAt(0);
        View lastView = mRVThumbnails.getChildAt(mNumberOfImagesFittingInThumbnailsRecyclerView);
        int viewWidth = firstView.getWidth();
        int distanceToNextLastVisibleView = mRVThumbnails.getRight() - firstView.getRight();
        if (lastView != null) {
            distanceToNextLastVisibleView += viewWidth;
        }

        if (selectedButton >= currentSectionHeadline) {
            int distanceScroll = 0;
            int pagesToMove = page - lastVisiblePosition;
            // Example: width 250, page 12, first visible 4, no child at N and a gap of 830 give 9
            // pages and a scroll of -3080 pixels.
            if ((lastView == null) && (distanceToNextLastVisibleView != 0)) {
                pagesToMove++;
            }
            distanceScroll += viewWidth * pagesToMove;
            distanceScroll += distanceToNextLastVisibleView;
            mRVThumbnails.smoothScrollBy(-distanceScroll, 0);
        } else {
            int distanceScroll = 0;
            int pagesToMove = lastVisiblePosition - page;
            if ((lastView == null) && (distanceToNextLastVisibleView != 0)) {
                pagesToMove--;
            }
            distanceScroll += viewWidth * pagesToMove;
            distanceScroll -= distanceToNextLastVisibleView;
            mRVThumbnails.smoothScrollBy(distanceScroll, 0);
        }

        // The highlight is set at once and then blocked from scroll updates, so it stays on the
        // chosen section while the thumbnails move.
        mMusafimHeadlinesAdapter.setRedHeadline(selectedButton);
        mBlockScrollSectionChange = true;
        mCurrentSectionInQuickNavigation = selectedButton;
    }

    @Override
    public void thumbnailClicked(int pagePosition) {
        mIQuickNavigation.clickedThumbnailInQuickNavigation(pagePosition);
    }

    /**
     * Returns 0 for a page outside the map.
     */
    public int getSectionForPage(int position) {
        return mPageToSectionMap.get(position);
    }

    /**
     * Returns the field itself, which is null until page data has been processed.
     */
    public int[][] getSectionPageMatrix() {
        return mSectionPageMatrix;
    }

    public void activateSizeThreshold() {
        mSizeThresholdFlag = true;
    }

}
