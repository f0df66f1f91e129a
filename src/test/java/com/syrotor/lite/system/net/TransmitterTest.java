/*
 * Exercises Transmitter against StubServer, which records each request it receives as a line of
 * method, URL and body. The transmitter helper builds every Transmitter from a settings map plus
 * fixed account, SDK version and package values, and the path strings passed to it choose which
 * stub endpoints answer. StubServer.getReports() may already hold earlier requests, so each check
 * notes its size first. reportsSince then compares only the requests made after that point.
 */
package com.syrotor.lite.system.net;

import android.util.Pair;

import com.ralvania.android.AppTestRunner;
import com.syrotor.lite.system.Config;
import com.syrotor.lite.system.log.EventLog;
import com.syrotor.lite.system.log.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class TransmitterTest {

    /**
     * Ends in a slash because paths are appended to it as given, so base plus "register/" gives
     * the register URL in the expected list.
     */
    private static final String BASE_URL = "https://sdk-reports.example/";

    /**
     * Reports go to baseUrl + "report/upload?f=1&..."; reports over 100 bytes are dropped.
     */
    private static Transmitter transmitter(String baseUrl, String registerPath, String settingsPath, String engineFailPath) {
        Map<String, String> settings = new HashMap<>();
        settings.put("DEVELOPER_REGISTRATION_URL", registerPath);
        settings.put("SETTINGS_UPDATE_URL", settingsPath);
        settings.put("engine_fail_url", engineFailPath);
        // refusedUnreachableAndOversizedReports relies on this staying below its 113-byte report.
        settings.put("MAX_DB_SIZE", "100");
        Logger logger = new Logger();
        return new Transmitter(new Config(settings), logger, new EventLog(logger), baseUrl, "upload?f=1",
                "report/", "account-1", "2.3.2.2", "com.ralvania.android");
    }

    private static List<String> reportsSince(int count) {
        List<String> requests = new ArrayList<>();
        // Takes only the requests from index count onward; each string compared has the form "POST
        // url body".
        for (StubServer.Request request : StubServer.getReports().subList(count, StubServer.getReports().size())) {
            requests.add(request.toString());
        }
        return requests;
    }

    @Test
    public void registersSendsAndUpdatesSettings() throws Exception {
        int before = StubServer.getReports().size();
        Transmitter transmitter = transmitter(BASE_URL, "register/", "settings/", "enginefail/");

        Pair<SendResult, JSONObject> registered = transmitter.registerDeveloper(new JSONObject().put("accountID", "account-1"));
        assertEquals(SendResult.SUCCESS, registered.first);
        // On success the stub's answer is handed back, and "0000" is its status code here.
        assertEquals("0000", registered.second.getJSONObject("status").getString("status_code"));
        assertTrue(transmitter.sendReport("{\"events\":[1]}"));
        assertEquals(SendResult.SUCCESS, transmitter.sendEngineFailure(new JSONObject().put("error", "engine")).first);
        assertEquals(SendResult.SUCCESS, transmitter.updateSettings(new JSONObject().put("version", 1)).first);

        // Compared as an ordered list, so each call must send exactly one request, in call order,
        // and nothing more.
        assertEquals(List.of(
                "POST https://sdk-reports.example/register/ {\"accountID\":\"account-1\"}",
                "POST https://sdk-reports.example/report/upload?f=1&accountID=account-1&sdkVersion=2.3.2.2&packageName=com.ralvania.android {\"events\":[1]}",
                "POST https://sdk-reports.example/enginefail/ {\"error\":\"engine\"}",
                "POST https://sdk-reports.example/settings/ {\"version\":1}"), reportsSince(before));
    }

    @Test
    public void refusedUnreachableAndOversizedReports() throws Exception {
        JSONObject request = new JSONObject().put("accountID", "account-1");

        // 200 with status F004: FAILURE, no answer handed back; a report counts by its HTTP status alone
        Transmitter refused = transmitter(BASE_URL, "refused/", "refused/", "refused/");
        Pair<SendResult, JSONObject> registered = refused.registerDeveloper(request);
        assertEquals(SendResult.FAILURE, registered.first);
        assertNull(registered.second);
        assertEquals(SendResult.FAILURE, refused.sendEngineFailure(request).first);
        assertEquals(SendResult.FAILURE, refused.updateSettings(request).first);

        // no server reached: NOT_SENT, and the report is not sent
        Transmitter unreachable = transmitter("https://unknown-host.example/", "register/", "settings/", "enginefail/");
        assertEquals(SendResult.NOT_SENT, unreachable.registerDeveloper(request).first);
        assertEquals(SendResult.NOT_SENT, unreachable.updateSettings(request).first);
        assertFalse(unreachable.sendReport("{}"));

        // over MAX_DB_SIZE (100 bytes): dropped, reported as handled, nothing sent
        int before = StubServer.getReports().size();
        // The body is 11 + 100 + 2 = 113 bytes, over the 100 of MAX_DB_SIZE.
        assertTrue(refused.sendReport("{\"events\":\"" + "x".repeat(100) + "\"}"));
        assertEquals(List.of(), reportsSince(before));
    }
}
