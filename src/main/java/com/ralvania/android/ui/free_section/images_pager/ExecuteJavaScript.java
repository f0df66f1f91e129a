/*
 * Bridges page JavaScript to Java for one WebView: the constructor exposes an inner object to the
 * page, getDataFromJavaScript runs a script URL that evaluates an expression and passes the result
 * to that object's onData, and onData forwards the string with the WebView's tag to the listener.
 * When the page finishes loading, it asks the page for the serialized gallery image array.
 */
package com.ralvania.android.ui.free_section.images_pager;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralvania.android.ui.free_section.article_viewer_screens.CustomWebView;
import com.ralvania.android.utils.L;

public class ExecuteJavaScript implements CustomWebView.OnWebViewFinishedLoadingListener
{


    private static final String TAG = "ExecuteJavaScript";
    private WebView mWebview;
    private IJavaScriptListener mListener;


    public ExecuteJavaScript(WebView webview, IJavaScriptListener mListener) {
        this.mWebview = webview;
        this.mListener = mListener;
        // The name registered here must match the object name used in the script URL built in
        // getDataFromJavaScript.
        webview.addJavascriptInterface(new JavascriptCallingInterface(), "androidJavascriptCallingInterface");
    }

    private class JavascriptCallingInterface
    {
        @JavascriptInterface
        public void onData(String data)
        {
            // The WebView's tag must already hold an Integer, because a null tag would fail when
            // unboxed to int.
            mListener.getDataFromString(data,(Integer) mWebview.getTag());
            L.d(TAG,"onData: webview.getTag()" + mWebview.getTag() );
        }
    }

    public void getDataFromJavaScript(String query) {

        // The query is inserted unquoted, so it must be a JavaScript expression, and its value
        // becomes onData's argument.
        String javascriptFunction = String.format("javascript:androidJavascriptCallingInterface.onData(%s)", query);
        mWebview.loadUrl(javascriptFunction);
    }

    @Override
    public void onWebViewFinishedLoading(int index) {
        // The finished index is not used here; the WebView's tag supplies the index when onData
        // fires.
        getDataFromJavaScript("JSON.stringify(galleryImagesArrayObjects)");

    }


    public WebView getWebview() {
        return mWebview;
    }

    public interface IJavaScriptListener {
        public void getDataFromString(String data, int webviewIndex);
    }

}
