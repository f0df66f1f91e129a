/*
 * Supplies the rows of the saved-papers list: each SavedPaperObject becomes a cell with its date,
 * weekday and cover image, or a blank placeholder when its date is null. The list is sorted newest
 * first on construction and on every setData. Tapping a cover or the view label either switches
 * the hosting newspaper activity to pages it already holds or starts a new screen for that date
 * and finishes the current one. Tapping delete asks for confirmation, removes the paper from the
 * archive and tells the fragment given to setFragment to reload.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOffline;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.IOldPapersHandler;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.DialogHelper;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.TrackerUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class SavedPapersAdapter extends ArrayAdapter<SavedPaperObject> {

    /*package*/ static final byte MAX_NUMBER_OF_SAVED_PAPERS = 10;
    /**
     * Hosting activity, used to inflate rows, read the currently shown pages, switch papers and
     * finish after opening another date.
     */
    private NewspaperActivityAbstract mActivity;
    /**
     * Set by setFragment after construction; while it is null a confirmed single deletion is not
     * reported, so the list is not reloaded.
     */
    private IOldPapersHandler mFragment;
    private List<SavedPaperObject> mData;
    /**
     * Screen size read once from ScreenSizeUtil; above 200 the list reports a fixed row count.
     */
    private int mScreenSize;

    SavedPapersAdapter(NewspaperActivityAbstract activity, int resource, List<SavedPaperObject> objects) {
        super(activity, resource, objects);
        mActivity = activity;
        mScreenSize = ScreenSizeUtil.getScreenSize(activity);
        // The same list reference given to ArrayAdapter is kept here, so the sort below reorders
        // the caller's list in place.
        mData = objects;
        sortData();
    }

    public void setFragment(IOldPapersHandler instance) {
        mFragment = instance;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SavedPaperViewHolder viewHolder;
        // Child views are looked up only for new rows; recycled rows reuse the holder stored in
        // the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_old_paper_cell, parent, false);
            viewHolder = new SavedPaperViewHolder();
            viewHolder.mIvFrontImage = (ImageView) convertView.findViewById(R.id.iv_old_paper_thumbnail);
            viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_oldpapers_date);
            viewHolder.mTvDayName = (TextView) convertView.findViewById(R.id.tv_oldpapers_day_of_week);
            viewHolder.mTvWatchPaper = (TextView) convertView.findViewById(R.id.tv_old_papers_view);
            viewHolder.mTvDeletePaper = (TextView) convertView.findViewById(R.id.tv_old_papers_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SavedPaperViewHolder) convertView.getTag();
        }


            // A null entry leaves the row's views as they were; a null date marks a padding entry
            // added by the fragment.
            final SavedPaperObject obj = mData.get(position);
            if (obj != null) {
                if (obj.getDate() == null) {
                    implementEmptyCellLogic(viewHolder);
                } else {
                    implementFullCellLogic(viewHolder, obj);
                }
            }

        return convertView;
    }

    /**
     * Listeners are set again on every bind because the row may be recycled from another position,
     * and each one captures this row's obj.
     */
    private void implementFullCellLogic(SavedPaperViewHolder viewHolder, final SavedPaperObject obj) {
        viewHolder.mTvDate.setText(obj.getDate());
        viewHolder.mTvDayName.setText(obj.getDayName());
        File f = new File(obj.getImageFilePath());
        // Keying the cache signature on the file's modification time makes Glide load the cover
        // again when the file at the same path is rewritten, instead of showing the cached image.
        Glide.with(viewHolder.mIvFrontImage.getContext()).load(f)
                .signature(new StringSignature(String.valueOf(f.lastModified())))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.mIvFrontImage);
        viewHolder.mTvDeletePaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptDeletePaperDialog(obj);
            }
        });

        View.OnClickListener viewPaperClicker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPaper(obj);
            }
        };
        viewHolder.mIvFrontImage.setOnClickListener(viewPaperClicker);
        viewHolder.mTvWatchPaper.setOnClickListener(viewPaperClicker);

        // A recycled row may have been an empty cell with these labels hidden, so they are shown
        // again here.
        viewHolder.mTvWatchPaper.setVisibility(View.VISIBLE);
        viewHolder.mTvDeletePaper.setVisibility(View.VISIBLE);
    }

    /**
     * Decides whether the activity can switch to pages it already holds for the clicked date or
     * must open a new newspaper screen.
     */
    private void viewPaper(SavedPaperObject obj) {
        String clickedPaperDate = DateFormatUtil.getInstance().formatDateForViewingNewspaper(obj.getDate());

        PDFPages currentPapers = mActivity.getCurrentPdfPages();
        SharedPreferenceWrapper.save("watch saved", true);
        // True only when the activity holds today's paper with every page file present.
        boolean isCurrentPapersDateLoaded = (currentPapers != null && currentPapers.isTodayNewsPaper()
                && currentPapers.isAllFilesExistsInFolder());
        // Offline screen already holding today's complete paper for the clicked date, with a
        // subscribed user.
        boolean shouldLoadTodayPapersOffline = (mActivity instanceof NewspaperActivityOffline
                && isCurrentPapersDateLoaded && currentPapers.getDate().equals(clickedPaperDate)
                && UserAccountHelper.isUserSubscribed());
        // Pages held for the clicked date are not today's complete paper but all their files
        // exist, for example an older saved paper that is already open.
        boolean shouldWatchOldPapers = !isCurrentPapersDateLoaded && currentPapers != null
                && currentPapers.getDate().equals(clickedPaperDate) && currentPapers.isAllFilesExistsInFolder();
        // The same test as the offline case, but for the online screen.
        boolean shouldLoadTodayPapersOnline = isCurrentPapersDateLoaded
                && mActivity instanceof NewspaperActivityOnline
                && currentPapers.getDate().equals(clickedPaperDate) && UserAccountHelper.isUserSubscribed();

        // Only these two paths set the watch old flag; the offline path toggles without it.
        if (shouldWatchOldPapers || shouldLoadTodayPapersOnline) {
            SharedPreferenceWrapper.save("watch old", true);
            mActivity.togglePapersForAlreadyLoadedDate();
        } else if (shouldLoadTodayPapersOffline) {
            mActivity.togglePapersForAlreadyLoadedDate();
        } else {
            /* solve for two cases:
                case 1: NewspaperActivityOnline with a non-latest old papers
                case 2: all other cases where user want to read an old paper
            * */
            goToPaper(obj);
        }

    }

    /**
     * Opens the clicked date in a new newspaper screen: the online screen passes on whether it
     * came from the drawer, and the offline screen asks for offline loading.
     */
    private void goToPaper(SavedPaperObject obj) {

        boolean fromDrawer = false;
        boolean loadOffline = false;

        if (mActivity != null) {
            if (mActivity instanceof NewspaperActivityOnline) {
                fromDrawer = ((NewspaperActivityOnline) (mActivity)).isFromSavedPapersInDrawer();
            } else if (mActivity instanceof NewspaperActivityOffline) {
                loadOffline = true;
            }
        }

        IntentUtil.getInstance().startNewspaperForDate(getContext(), "old_papers",
                DateFormatUtil.getInstance().formatDateForViewingNewspaper(obj.getDate()), fromDrawer,
                loadOffline);
        String savedDate = DateFormatUtil.getInstance().formatSavedDateForAnalytics(obj.getDate());
        TrackerUtil.sendReadSavedPaperEvent(mActivity, savedDate);
        // The current screen is closed after the new one is started.
        mActivity.finish();
    }

    /**
     * Placeholder row: clears both texts, shows the placeholder drawable and hides both actions,
     * so it cannot be viewed or deleted.
     */
    private void implementEmptyCellLogic(SavedPaperViewHolder viewHolder) {
        viewHolder.mTvDate.setText("");
        viewHolder.mTvDayName.setText("");
        viewHolder.mIvFrontImage.setImageResource(R.drawable.saved_placeholder);
        viewHolder.mTvWatchPaper.setVisibility(View.GONE);
        viewHolder.mTvDeletePaper.setVisibility(View.GONE);
    }

    /*package*/
    void removeAllPapers() {
        // Empties the held list itself rather than replacing it, so the list reference shared with
        // the fragment is emptied too.
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds the confirm action for one paper and shows the delete dialog; the prompt is a space,
     * then the day name and deletion-formatted date in quotes, then a question mark.
     */
    private void promptDeletePaperDialog(final SavedPaperObject savedPaperObject) {
        View.OnClickListener onDeleteClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the paper being deleted is the one on screen, the activity switches to
                // today's paper before its files are removed.
                if (isDeletedCurrentNewspaper()) {
                    mActivity.loadTodayNewsPaper();
                }

                String date = DateFormatUtil.getInstance().formatDateForViewingNewspaper(savedPaperObject.getDate());
                // The archive entry is addressed by the viewing format of the date, the same
                // format viewPaper compares with the loaded pages' date.
                PdfPagesArchiveManager.getInstance().removePdfPagesFromArchive(date);
                String savedDate = DateFormatUtil.getInstance().formatSavedDateForAnalytics(savedPaperObject.getDate());
                TrackerUtil.sendDeleteSavedPaperEvent(mActivity, savedDate);

                // The fragment reloads the list from the archive, which drops the deleted row.
                if (mFragment != null) {
                    mFragment.onDeleteNewspaperClickedConfirmed();
                }
            }

            // Converts the shown pages' date to the saved-papers format and compares it with this
            // entry's date; with no current pages an empty string is formatted instead.
            private boolean isDeletedCurrentNewspaper() {
                PDFPages currentPdfPages = mActivity.getCurrentPdfPages();
                String dateOnDisplay = "";
                if (currentPdfPages != null) {
                    dateOnDisplay = currentPdfPages.getDate();
                }

                return (DateFormatUtil.getInstance().formatDateForSavedPapers(dateOnDisplay).equals(savedPaperObject.getDate()));
            }
        };
         String message = " \""+ savedPaperObject.getDayName() + " " +
                DateFormatUtil.getInstance().formatDateForDeletionPrompt(savedPaperObject.getDate()) + "\" ?";

        DialogHelper.showDeletePaperDialog(mActivity, message, onDeleteClicked);
    }

    @Override
    public int getCount() {

        // Wide screens always report the fixed maximum of rows, relying on the fragment padding
        // the list with placeholders to that size; smaller screens show only the real entries, or
        // none when the list is null.
        if (mScreenSize > 200) {
            return MAX_NUMBER_OF_SAVED_PAPERS;
        } else {
            return mData != null ? mData.size() : 0;
        }
    }

    /**
     * Replaces the held list, sorts it in place, then redraws.
     */
    void setData(List<SavedPaperObject> newData) {
        mData = newData;
        sortData();
        this.notifyDataSetChanged();
    }

    private void sortData() {
        if (mData != null) {
            Collections.sort(mData, new Comparator<SavedPaperObject>() {
                @Override
                public int compare(SavedPaperObject paperObject0, SavedPaperObject paperObject1) {
                    // Pairs where either date is null or cannot be parsed compare as 0.
                    if (paperObject0.getDate() != null && paperObject1.getDate() != null) {
                        Date paperObject0Date = DateFormatUtil.getInstance().getDateFromDateString(paperObject0.getDate());
                        Date paperObject1Date = DateFormatUtil.getInstance().getDateFromDateString(paperObject1.getDate());
                        if (paperObject0Date != null && paperObject1Date != null) {
                            // An earlier first date returns 1, placing it after the later one, so
                            // the newest paper comes first; equal dates return -1.
                            if (paperObject0Date.before(paperObject1Date)) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Child views of one row, stored in the row's tag so recycled rows skip the lookups.
     */
    private class SavedPaperViewHolder {
        ImageView mIvFrontImage;
        TextView mTvDate;
        TextView mTvDayName;
        TextView mTvWatchPaper;
        TextView mTvDeletePaper;
    }
}
