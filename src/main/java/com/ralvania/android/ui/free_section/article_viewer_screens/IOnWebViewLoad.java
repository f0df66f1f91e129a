/*
 * Package-private callback signalling completion of the web view's first load.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

interface IOnWebViewLoad {
    void onFirstLoadComplete();
}
