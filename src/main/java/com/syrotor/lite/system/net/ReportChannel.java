/*
 * Four calls to the SDK's server. Three send JSON and get a result with an optional answer; one
 * sends a report and returns whether to stop retrying it.
 */
package com.syrotor.lite.system.net;

import android.util.Pair;

import org.json.JSONObject;

/**
 * Sends the SDK's requests and reports to its server. The JSON calls return NOT_SENT, FAILURE or
 * SUCCESS, with the server's parsed answer only on SUCCESS.
 */
public interface ReportChannel {

    Pair<SendResult, JSONObject> registerDeveloper(JSONObject json);

    /**
     * Returns true when the report was accepted, or when it was dropped on purpose and must not be
     * retried.
     */
    boolean sendReport(String report);

    Pair<SendResult, JSONObject> updateSettings(JSONObject json);

    Pair<SendResult, JSONObject> sendEngineFailure(JSONObject json);
}
