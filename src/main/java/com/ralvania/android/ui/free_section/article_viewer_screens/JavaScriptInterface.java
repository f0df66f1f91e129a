/*
 * Object exposed to the article web page's JavaScript, whose two annotated methods the page can
 * call. initArticleBlocker asks the hosting ArticleViewerActivity to block the article, but only
 * after setIsPay has marked the article as paid and the user has no subscription time left.
 * setDcPath forwards a path to a listener registered beforehand.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.utils.L;

public class JavaScriptInterface {

    private final String TAG = "JavaScriptInterface";
    private Context mContext;
    private IOnBlockArticle mListener;

    private boolean mIsPay;
    private DcPathInterface listener;
    public interface DcPathInterface{
        public void dcPath(String path);
    }

    public void setIsPay(int isPay) {
        // Only the value 1 marks the article as paid; any other value clears the mark.
        mIsPay = isPay == 1;
        L.d("Is pay: " + mIsPay);
    }

    JavaScriptInterface(Context context) {
        mContext = context;
        // The context must be an ArticleViewerActivity, which receives the block request.
        mListener = (ArticleViewerActivity)mContext;
    }

    @JavascriptInterface
    public void initArticleBlocker() {
        L.d("init article blocker");
        if (mIsPay)
                if (! UserAccountHelper.isUserHasTimeLeftForSubscription(mContext)) {
                    L.d(TAG, "invoker listener");
                    mListener.onJavaScriptMethodInvoked();
                }
    }

    @JavascriptInterface
    public void setDcPath(String dcPath){
        // Paths arriving before a listener is set are dropped.
        if(listener!=null)
        listener.dcPath(dcPath);
    }
    public void setOnDcPathListner(DcPathInterface listner){
        this.listener = listner;
    }
}
