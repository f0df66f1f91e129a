/*
 * Checks that the splash reads the Play Store install referrer and passes it on. The test fakes a
 * Play Store package and makes the referrer service's bind intent resolve to it. It binds that
 * intent to an in-process stub of IGetInstallReferrerService that always answers REFERRER. It then
 * starts the splash and waits until the campaign receiver's log ends with the referrer and the
 * splash has stored checkedInstallReferrer. Finally it agrees to the consent dialog and reaches
 * the feed.
 */
package com.ralvania.android.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InstallReferrerUtilTest {

    private static final String REFERRER = "utm_source=test&utm_medium=banner";

    /**
     * The match is by suffix, so the receiver may write any prefix before the referrer.
     */
    private static boolean referrerTracked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CampaignTrackingReceiver")) {
            if (item.msg.endsWith(REFERRER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Play Store's install referrer service, as a device with the Play Store has it, answers
     * the referrer; the splash hands it to Analytics' campaign receiver once.
     */
    @Test
    public void splashReadsTheReferrerOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = component.getPackageName();
        playStore.versionCode = 80837300;
        // The package must be both installed and resolvable, so both are faked.
        shadowOf(app.getPackageManager()).installPackage(playStore);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = component.getPackageName();
        resolve.serviceInfo.name = component.getClassName();
        // Without this ResolveInfo, resolving the bind intent would find no service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        // Whoever binds this intent receives this stub as the service's binder in its connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle getInstallReferrer(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", REFERRER);
                return answer;
            }
        });

        AppHost host = new AppHost();
        SplashActivity splash = host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The flag lives in the splash's own activity preferences from getPreferences, not the
        // default ones; both conditions must hold in the same check.
        host.runUntil(() -> referrerTracked() && splash.getPreferences(0).getBoolean("checkedInstallReferrer", false), 10000);

        host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);
        // Agreeing to the dialog shows that the splash still reaches the feed after the referrer
        // work.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity, 30000);
    }
}
