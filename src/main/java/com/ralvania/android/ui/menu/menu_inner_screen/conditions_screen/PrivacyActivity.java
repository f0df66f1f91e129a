/*
 * Shows the privacy page through the terms screen's onCreate, changing only the address that
 * getPageUrl returns.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen;

/**
 * The privacy policy, shown from the site in a WebView like the terms.
 */
public class PrivacyActivity extends ConditionsActivity {

    static final String PRIVACY_URL = "https://www.newspaper.example/app/privacy.html";

    @Override
    protected String getPageUrl() {
        return PRIVACY_URL;
    }
}
