/*
 * Checks the AppRight Cordova plugin when its SDK code is not loaded. With a bare activity as its
 * cordova, execute returns false for both start and reportBug, and onMessage returns FALSE. No
 * callback succeeds, and the init failure is logged under the appright tag.
 */
package com.syrotor.appright;

import android.app.Activity;

import com.ralvania.android.AppTestRunner;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AppRightJavascriptAPITest {

    /**
     * Without the loaded code the plugin answers false to every action, start included, and
     * completes no callback.
     */
    @Test
    public void executeAnswersFalseWithoutTheLoadedCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRightJavascriptAPI plugin = new AppRightJavascriptAPI();
        // The lambda gives the plugin only the activity.
        plugin.cordova = () -> activity;
        // A one-element array lets the anonymous callback record a success call.
        boolean[] succeeded = {false};
        CallbackContext callback = new CallbackContext() {
            @Override
            public void success() {
                succeeded[0] = true;
            }
        };

        // start is given four arguments here, and it still answers false.
        assertFalse(plugin.execute("start", new JSONArray().put("account-1").put("release").put("true").put(""), callback));
        assertFalse(plugin.execute("reportBug", new JSONArray().put("from js"), callback));
        assertEquals(Boolean.FALSE, plugin.onMessage("appright", "data"));
        assertFalse(succeeded[0]);
        boolean initFailed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("appright")) {
            // The comparison uses equals, not startsWith, so the message must match exactly.
            initFailed |= item.msg.equals("JavacriptAPI [init] - caught exception");
        }
        assertTrue(initFailed);
    }
}
