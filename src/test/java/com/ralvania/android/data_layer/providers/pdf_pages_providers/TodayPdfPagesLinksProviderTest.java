/*
 * Checks that MainLoader, started as a service, stores for today's paper which page each article
 * link belongs to. It also checks that a failing page feed stores nothing until a retry about
 * thirty seconds later succeeds. pageOf builds an article URL from a scheme and a guid and asks
 * PDFUtil for its page number, where -1 means no page. tearDown resets the stub server so a
 * cut-off feed doesn't carry into later tests.
 */
package com.ralvania.android.data_layer.providers.pdf_pages_providers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.utils.PDFUtil;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TodayPdfPagesLinksProviderTest {

    private static final String ARTICLE = "www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-%s-android,00.html";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubServer.reset();
    }

    private int pageOf(String scheme, String guid) {
        return PDFUtil.getInstance().getPdfPageNumByUrl(app, scheme + String.format(ARTICLE, guid));
    }

    @Test
    public void todaysDownloadStoresEachPagesArticleLinks() throws Exception {
        AppHost host = new AppHost();
        app.startService(new Intent(app, MainLoader.class));
        host.runUntil(() -> !SharedPrefsUtil.getInstance().getPdfPagesLinks(app).isEmpty(), 30000);
        assertEquals("2026-12-15", SharedPrefsUtil.getInstance().getPdfPagesLinksDate());

        assertEquals(0, pageOf("https://", "1001"));
        // The http form still finds page 1, so the lookup doesn't depend on the scheme.
        assertEquals(1, pageOf("http://", "1002"));
        assertEquals(2, pageOf("https://", "1003"));
        // A guid that is on no page gives -1.
        assertEquals(-1, pageOf("https://", "9999"));
    }

    @Test
    public void aPageFeedThatFailsStoresNothingUntilTheRetryHalfAMinuteLater() throws Exception {
        AppHost host = new AppHost();
        // Cutting off page two's feed stops the whole links download, not just that one page.
        StubServer.cutOff("www.newspaper.example/newspaper/pdf/2026/12/15/COT_02.xml");
        app.startService(new Intent(app, MainLoader.class));
        host.step();
        // The sleep gives the background download real time to try and fail.
        Thread.sleep(3000);

        assertEquals("", SharedPrefsUtil.getInstance().getPdfPagesLinksDate());
        assertEquals(-1, pageOf("https://", "1001"));

        StubServer.reset();
        // Moving the main looper 29 seconds on stays short of the retry, so the date stays empty
        // even with the server back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(1000);
        assertEquals("", SharedPrefsUtil.getInstance().getPdfPagesLinksDate());

        // The retry, due at about thirty seconds, then stores the links together with today's
        // date.
        host.runUntil(() -> !SharedPrefsUtil.getInstance().getPdfPagesLinks(app).isEmpty(), 30000);
        assertEquals("2026-12-15", SharedPrefsUtil.getInstance().getPdfPagesLinksDate());
        assertEquals(1, pageOf("https://", "1002"));
    }
}
