package com.ralvania.android.ui.free_section.splash_screen;

import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class ScratchStartTest {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppHost host = new AppHost();
        host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 30000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ralvania.android.R.id.agree_btn).performClick();
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity, 30000);
        for (int i = 0; i < 50; i++) host.step();
    }
}
