/*
 * Checks TokenRegistration.register against the stub server. With the tokens endpoint cut off,
 * neither the sent flag nor the token is stored. After the server is restored, a second register
 * stores both and the server holds the token. Both steps use the same token, so the second step
 * also shows that a failed attempt does not block a later one.
 */
package com.ralvania.android.receiver.fcm;

import android.app.Application;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class TokenRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubServer.reset();
    }

    @Test
    public void theSentFlagIsStoredOnlyWhenTheServiceAnswered() throws Exception {
        AppHost host = new AppHost();
        // The nanoTime suffix makes the token unique, so the server's token list can only contain
        // it from this test.
        String token = "token-" + System.nanoTime();

        StubServer.cutOff("pushservices.example/WcfRestServiceIphoneIpadMessages/ServiceIphoneIpadMessages/tokens/");
        new TokenRegistration(token).register();
        // A failure gives nothing to wait for, so the host runs for three seconds of wall-clock
        // time, with a cap of 10000 ms, before the checks.
        long end = System.currentTimeMillis() + 3000;
        host.runUntil(() -> System.currentTimeMillis() > end, 10000);
        assertFalse(SharedPrefsUtil.getInstance().getFcmTokenSendStatus(app));
        // After the failed attempt the stored token is still the default, not the one sent.
        assertEquals("", SharedPrefsUtil.getInstance().getToken(app));

        StubServer.reset();
        new TokenRegistration(token).register();
        // Waits for the sent flag, which is set only once the service has answered.
        host.runUntil(() -> SharedPrefsUtil.getInstance().getFcmTokenSendStatus(app), 30000);
        assertEquals(token, SharedPrefsUtil.getInstance().getToken(app));
        assertTrue(StubServer.getTokens().contains(token));
    }
}
