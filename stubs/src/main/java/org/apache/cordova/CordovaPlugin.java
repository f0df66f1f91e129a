// Stand-in for CordovaPlugin (org.apache.cordova:framework; see CordovaInterface for why). The host
// sets the public cordova field before it calls execute, as Cordova does.
package org.apache.cordova;

import org.json.JSONArray;

public class CordovaPlugin {

    /**
     * Cordova's plugin also has a public webView field and an initialize method, and neither is
     * here.
     */
    public CordovaInterface cordova;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        return false;
    }

    public Object onMessage(String id, Object data) {
        return null;
    }
}
