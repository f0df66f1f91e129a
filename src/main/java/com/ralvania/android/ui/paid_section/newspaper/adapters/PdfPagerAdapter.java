/*
 * Pages a newspaper issue by showing each page either as a bitmap (read from a local file, or
 * downloaded if that fails) or as a PDF opened with the Radaee reader. When a PDF page is created,
 * openFile opens a Document and stores it as the tag of its PDFLayoutView. An OpenTask then
 * measures the pages off the main thread and attaches the document to the view. A PdfHolder,
 * tagged on each page's root layout, ties the page position to its view and open task. Lookups by
 * position scan the children of the first pager container seen, and destroyItem and destroy
 * release views and documents.
 */
package com.ralvania.android.ui.paid_section.newspaper.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eyalbira.loadingdots.LoadingDots;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFLayoutView;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.ui.custom_views.TouchImageView;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.utils.DownLoadImageUtils;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.L;

import java.util.List;

public class PdfPagerAdapter extends PagerAdapter {

    private final String TAG = PdfPagerAdapter.class.getSimpleName();

    // Counter used to give each document its own cache file
    private static int sTmpIndex;

    private List<Page> mListOfFileAddress;
    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private PDFLayoutView.PDFLayoutListener mPdfOpenListener;
    private MyPDFFontDel mFontDel;
    private ViewGroup mItemContainer;
    private int mCurrentViewedPosition;


    public PdfPagerAdapter(List<Page> fileAddressList, Context context) {
        mListOfFileAddress = fileAddressList;
        mContext = context;


        // If the context does not implement the listener, the listener stays null and OpenTask
        // still passes that null to PDFOpen.
        if (mContext instanceof PDFLayoutView.PDFLayoutListener) {
            mPdfOpenListener = (PDFLayoutView.PDFLayoutListener) mContext;
        } else {
            L.e("context must implement PDFLayoutListener");
        }
        // One font delegate is shared by every document this adapter opens.
        mFontDel = new MyPDFFontDel();
        mLayoutInflater = LayoutInflater.from(mContext.getApplicationContext());

    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public ViewGroup instantiateItem(ViewGroup container, int position) {

        // Only the first container is stored; getPdfView, getPdfHolder, setPagesZoomToDefault and
        // destroy all scan this container's children.
        if (mItemContainer == null) {
            mItemContainer = container;
        }
        View rootView = mLayoutInflater.inflate(R.layout.pdf_page_item, container, false);


        ViewGroup rootLayout = rootView.findViewById(R.id.pdf_radaee_page_root);
        final TouchImageView imageLayout = rootView.findViewById(R.id.image_layout);
        PDFLayoutView pdfRootLayout = rootView.findViewById(R.id.pdf_radaee_page_pdf_view);
        final LoadingDots loadingDots = rootView.findViewById(R.id.pdf_view_loading_dots);
        // The holder records the position so that later lookups by position can find this page's
        // PDF view.
        PdfHolder holder = new PdfHolder(position, pdfRootLayout, loadingDots);

        // The holder is stored as the tag of the layout returned below; lookups read the tags of
        // the container's children to find it.
        rootLayout.setTag(holder);


        Page page = mListOfFileAddress.get(position);


        if (page != null) {
            if (page.isShowImage()) {
                imageLayout.setVisibility(View.VISIBLE);

                pdfRootLayout.setVisibility(View.GONE);

                // A locally saved image is tried first; the download is only a fallback when no
                // bitmap can be read from the file.
                Bitmap bitmap = FileHelper.getBitmapFromFile(page.getImageFilePath());

                if (bitmap != null) {
                    imageLayout.setImageBitmap(bitmap);
                    loadingDots.setVisibility(View.GONE);

                } else {
                    // The loading dots are hidden once the download finishes, even when it yields
                    // no bitmap, so a failed download leaves an empty image.
                    DownLoadImageUtils.downloadImageFromUrl(page.getImageUrl(), new DownLoadImageUtils.DownloadImageListener() {
                        @Override
                        public void bitmapDownLoaded(Bitmap bitmap) {
                            if (bitmap != null)
                                imageLayout.setImageBitmap(bitmap);
                            loadingDots.setVisibility(View.GONE);
                        }
                    });
                }

            } else {
                imageLayout.setVisibility(View.GONE);

                pdfRootLayout.setVisibility(View.VISIBLE);
                String pdfFileAdress = page.getPdfFilePath();
                // With no PDF path, nothing is opened and the loading dots stay visible until
                // updateItem supplies a path.
                if (pdfFileAdress != null && !pdfFileAdress.isEmpty()) {
                    openFile(pdfFileAdress, holder);
                }

            }
        }


        container.addView(rootView);
        return rootLayout;
    }

    @Override
    public int getCount() {
        return mListOfFileAddress.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root layout that instantiateItem returned, so its tag is the
        // PdfHolder.
        ViewGroup rootLayout = (ViewGroup) object;
        PdfHolder holder = (PdfHolder) rootLayout.getTag();
        container.removeView(rootLayout);
        mItemContainer.removeView(rootLayout);

        // openFile stored the document as the view's tag; it has to be read before PDFClose.
        Document doc = (Document) holder.mPDFLayoutView.getTag();
        try {
            holder.mPDFLayoutView.PDFClose();
        } catch (Exception e) {
            L.e(TAG, "exception: " + e.getMessage());
        }

        if (doc != null && holder.mOpenTask != null
                && holder.mOpenTask.getStatus() != AsyncTask.Status.FINISHED) {
            // The open task still uses the document, so it closes it when it ends.
            holder.mOpenTask.cancel(false);
            // Clearing the reference skips the close below, so the document is closed only once,
            // in OpenTask.onCancelled.
            doc = null;
        }

        if (doc != null) {
            // The first page object is closed before the document itself is closed.
            com.radaee.pdf.Page pg = doc.GetPage0();
            doc.GetPageCount();

            if (pg != null) pg.Close();
            doc.GetPageCount();


            doc.Close();
        }

        // Clears tags and child views; the holder's view is then dropped so later lookups cannot
        // reach a view that was removed.
        unbindDrawablesAndTags(rootLayout);
        holder.mPDFLayoutView = null;


    }

    //clean up memory
    private void unbindDrawablesAndTags(View view) {
        // Walks the tree depth first. Background callbacks are cleared on every view, but tags and
        // children are cleared only on ViewGroups.
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawablesAndTags(((ViewGroup) view).getChildAt(i));

                }
                if (view.getTag() != null) {
                    L.d("PdfPagerAdapter -releasing " + view.getTag());
                    if (view.getTag() instanceof PdfHolder) {
                        PdfHolder holder = (PdfHolder) view.getTag();
                        holder.mPDFLayoutView = null;
                    }
                }
                view.setTag(null);

                ((ViewGroup) view).removeAllViews();
            }
        }

    }


    /**
     * Returns at once for an empty path or a null holder, which is what updateItem passes when no
     * page with that position is shown.
     */
    private void openFile(final String path, final PdfHolder pdfViewHolder) {
        L.i("PdfPagerAdapter path " + path);
        if (path == null || path.isEmpty() || pdfViewHolder == null) return;
        Document doc = new Document();

        pdfViewHolder.mPDFLayoutView.setTag(doc);

        int ret = doc.Open(path, "PDF_PASSWORD_PLACEHOLDER");
        // Each document gets its own cache file name from a shared hex counter. For example, a
        // counter of 10 gives temp0000000a.dat. The cache is set whatever the open result was.
        doc.SetCache(String.format("%s/temp%08x.dat", Global.tmp_path, sTmpIndex));
        sTmpIndex++;
        doc.SetFontDel(mFontDel);

        ProcessOpenResult(ret, pdfViewHolder, doc);

    }


    /**
     * Only a result of 0 goes on to background loading; every other code closes the document and
     * only logs the message, and the loading dots stay visible.
     */
    private void ProcessOpenResult(int ret, PdfHolder holder, Document doc) {
        switch (ret) {
            case 0:
                holder.mOpenTask = new OpenTask(holder, doc);
                holder.mOpenTask.execute();
                break;
            case -3:
                onFail("Open Failed: Damaged or Invalid PDF file", doc);
                break;
            case -2:
                onFail("Open Failed: Unknown Encryption", doc);
                break;
            case -1:
                onFail("Open Failed: Invalid Password", doc);
                break;
            case -10:
                onFail("Open Failed: Access denied or Invalid path", doc);
                break;
            default:
                onFail("Open Failed: Unknown Error", doc);
                break;
        }
    }


    /**
     * On failure
     *
     * @param msg failure message
     */
    private void onFail(String msg, Document doc) {
        doc.Close();

        L.i("PdfPagerAdapter opening file: " + msg);

    }

    /**
     * Resets zoom on every shown page except the last viewed one, so returning to another page
     * starts at default scale. The context must be a NewspaperActivityAbstract.
     */
    public void setPagesZoomToDefault() {
        if (mContext != null && mItemContainer != null) {


            int lastViewedPage = ((NewspaperActivityAbstract) mContext).getLastViewedPage();

            int count = mItemContainer.getChildCount();

            for (int i = 0; i < count; i++) {
                View grandChild = mItemContainer.getChildAt(i);
                if (grandChild != null) {
                    PdfHolder holder = (PdfHolder) grandChild.getTag();
                    if (holder != null) {

                        if (holder.mPosition != lastViewedPage) {
                            try {
                                // The holder's view can be null after unbinding, so failures here
                                // are caught and printed rather than thrown.
                                holder.mPDFLayoutView.setScaleToDefault();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }

            }
        } else {
            L.i("context = " + (mContext == null ? " null" : " not null")
                    + " mItemContainer = " + (mItemContainer != null ? " not null" : " null"));
        }
    }

    /**
     * Listener and context are cleared first, so a later setPagesZoomToDefault only logs.
     */
    public void destroy() {
        L.i("PdfPagerAdapter - destroy()");
        mPdfOpenListener = null;
        mContext = null;
        if (mItemContainer == null) return;
        int count = mItemContainer.getChildCount();

        // Iterates backwards because destroyItem removes the child, which shifts the indices of
        // the children after it.
        for (int i = count - 1; i >= 0; i--) {
            ViewGroup grandChild = (ViewGroup) mItemContainer.getChildAt(i);

            L.i("PdfPagerAdapter - destroy() mItemContainer unbinding grandchildren " + i);
            if (grandChild.getTag() instanceof PdfHolder) {
                // The index is passed as the position, but destroyItem does not read the position.
                destroyItem(mItemContainer, i, grandChild);
            } else {
                unbindDrawablesAndTags(grandChild);
            }


        }
        // Removes anything left in the container after each child has been released.
        mItemContainer.removeAllViews();

    }


    public void setStatusNoneOnPdfLayout() {
        if (mItemContainer != null) {
            // Uses the position saved by the last getPdfView call that found a page.
            PDFLayoutView pdfLayoutView = getPdfView(mCurrentViewedPosition);
            mItemContainer.getChildAt(mCurrentViewedPosition);
            if (pdfLayoutView != null) {
                pdfLayoutView.setStatus(0);
            }
        } else {
            L.e(TAG, "mItemContainer is null in setStatusNoneOnPdfLayout()");
        }

    }

    /**
     * Scans the shown pages linearly and, on a match, also stores the position for
     * setStatusNoneOnPdfLayout. Returns null when the page is not shown.
     */
    public PDFLayoutView getPdfView(int position) {
        if (mItemContainer == null) return null;
        int count = mItemContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = mItemContainer.getChildAt(i);

            PdfHolder holder = (PdfHolder) v.getTag();
            if (holder != null)
                if (position == holder.mPosition) {
                    mCurrentViewedPosition = position;
                    return holder.mPDFLayoutView;
                }
        }
        return null;

    }

    private PdfHolder getPdfHolder(int position) {
        if (mItemContainer == null) return null;
        int count = mItemContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = mItemContainer.getChildAt(i);

            PdfHolder holder = (PdfHolder) v.getTag();
            if (holder != null)

                if (position == holder.mPosition) {
                    return holder;
                }
        }
        return null;
    }

    public void updateItem(int position, String path) {

        PdfHolder holder = getPdfHolder(position);
        openFile(path, holder);
    }

    /**
     * The page must be shown with its view still set; otherwise the holder or its view is null and
     * this call throws.
     */
    public boolean isPdfOpened(int position) {
        PdfHolder holder = getPdfHolder(position);
        return holder.mPDFLayoutView.PDFIsOpen();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and recreate every page whenever the
        // data set changes, so updated paths take effect.
        return POSITION_NONE;
    }


    /**
     * Computes the page sizes off the main thread and then attaches the document on the main
     * thread. A cancelled task closes the document instead, as destroyItem relies on.
     */
    private class OpenTask extends AsyncTask<Void, Integer, Integer> {
        private PdfHolder mPdfHolder;
        private Document mDocument;

        OpenTask(PdfHolder pdfViewHolder, Document doc) {
            mPdfHolder = pdfViewHolder;
            mDocument = doc;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            mDocument.GetPagesMaxSize();
            return null;
        }

        @Override
        protected void onCancelled(Integer result) {
            mDocument.Close();
        }

        @Override
        protected void onPostExecute(Integer error) {
            try {
                // The view may be gone by now, so the resulting exception is logged rather than
                // thrown.
                mPdfHolder.mPDFLayoutView.PDFOpen(mDocument, mPdfOpenListener);
                mPdfHolder.mLoadingDots.setVisibility(View.GONE);
            } catch (Exception e) {
                L.i("PdfPagerAdapter onPostExecute exception " + e.getMessage());
            }
        }
    }



    /**
     * Only logs each font name the reader asks for and returns null, so no external font file is
     * supplied.
     */
    private static class MyPDFFontDel implements Document.PDFFontDelegate {

        @Override
        public String GetExtFont(String collection, String fontName, int ordering, int[] uniMap) {
            L.i("ExtFont", fontName);
            return null;
        }

    }

    /**
     * Per-page state: the position, the PDF view (cleared when the page is released), the loading
     * indicator and the open task.
     */
    private static class PdfHolder {

        private final LoadingDots mLoadingDots;
        /**
         * The initial 1 is always replaced by the constructor argument.
         */
        private int mPosition = 1;
        private PDFLayoutView mPDFLayoutView;
        private OpenTask mOpenTask;

        PdfHolder(int position,
                  PDFLayoutView pdfLayoutView,
                  LoadingDots progressBar) {
            mPosition = position;
            mPDFLayoutView = pdfLayoutView;
            mLoadingDots = progressBar;

        }
    }
}
