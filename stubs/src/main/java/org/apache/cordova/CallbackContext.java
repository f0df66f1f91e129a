// Stand-in for CallbackContext (org.apache.cordova:framework; see CordovaInterface for why). There is
// no web view here to pass a result to, so success() has nothing to do.
package org.apache.cordova;

public class CallbackContext {

    public void success() {
    }
}
