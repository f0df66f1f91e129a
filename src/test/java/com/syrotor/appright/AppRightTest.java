/*
 * Checks the AppRight loader's start-up when its code asset is absent. The loader singleton must
 * hold the application context and log a FileNotFoundException. It must stay uninitialised, with
 * no class, no unpacked zip and no async-load flag in its preferences. The AppRightUtils calls
 * must then return without a method-invocation failure being logged.
 */
package com.syrotor.appright;

import android.app.Application;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.utils.AppRightUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(AppTestRunner.class)
public class AppRightTest {

    /**
     * The match is by prefix, so the log line may carry detail after the given start.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("appright")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SDK's loaded code (asset AppRight.z_) is not in this build: the app's start runs the
     * loader's error path, and the calls return without it.
     */
    @Test
    public void appStartRunsTheLoadersErrorPathAndCallsReturn() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        AsyncDexLoader loader = AsyncDexLoader.getInstance();
        // assertSame checks identity: the loader keeps the application object itself.
        assertSame(app, loader.context);

        host.runUntil(() -> logged("failed to load dex: java.io.FileNotFoundException"), 10000);
        // One more step runs anything posted right after the failure log before the loader's state
        // is checked.
        host.step();
        assertFalse(loader.isInitialized());
        assertNull(loader.appRightClass);
        assertFalse(new File(app.getDir("dex", 0), "AppRight.zip").exists());
        // a failed background load leaves the next start loading in the background again
        assertFalse(app.getSharedPreferences("appright_pref", 0).contains("appright_load_dex_async"));

        // These calls must return without reaching a method invocation while appRightClass is
        // null.
        AppRightUtils.reportBug("Error in archive, the date is: Monday");
        AppRightUtils.sendNow();
        assertFalse(logged("failed to invoke method"));
    }
}
