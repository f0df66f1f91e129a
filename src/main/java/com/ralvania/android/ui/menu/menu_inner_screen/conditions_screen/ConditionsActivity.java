/*
 * Opens one web page full-screen in a WebView built in code. getPageUrl chooses the page, so a
 * subclass changes only the address.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvania.android.ui.base_screen.BaseActivity;

/**
 * The terms of use, shown from the site in a WebView.
 */
public class ConditionsActivity extends BaseActivity {

    static final String TERMS_URL = "https://www.newspaper.example/app/terms.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getPageUrl());
    }

    /**
     * Called once from onCreate; overriding it is all a subclass needs to do to show another page.
     */
    protected String getPageUrl() {
        return TERMS_URL;
    }
}
