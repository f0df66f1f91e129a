// Stand-in for CordovaInterface (org.apache.cordova:framework): the served versions (10.0.0 and
// later) return androidx's AppCompatActivity from getActivity, which is not in the build (androidx
// resources clash with support 28.0.0 in aapt).
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    /**
     * Only getActivity is declared here. Cordova's interface also has getThreadPool and
     * startActivityForResult, among others.
     */
    Activity getActivity();
}
