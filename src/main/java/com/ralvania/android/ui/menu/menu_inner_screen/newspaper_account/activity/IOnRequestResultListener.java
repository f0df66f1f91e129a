package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.activity;

import android.os.Bundle;

/**
 * notify activity on result status
 */
public interface IOnRequestResultListener {

    /**
     * Called with a Bundle describing the result status of a request.
     */
    void onRequestResult(Bundle bundle);
}
