/*
 * Sends data from the SDK to a remote server with HTTPS POST and turns the replies into results
 * for the ReportChannel interface. Registration and engine-failure calls go through postJson.
 * Settings updates run an equivalent inline copy, and reports go through postData after a size
 * check. Each request opens its own connection through openConnection, writes the body, reads the
 * whole reply and closes everything in a finally block, so no connection state is kept between
 * calls. JSON calls yield a SendResult paired with the parsed reply, report sends yield a boolean,
 * and exceptions raised while talking to the server are passed to logException instead of being
 * thrown.
 */
package com.syrotor.lite.system.net;

import android.text.TextUtils;
import android.util.Pair;

import com.syrotor.lite.data.util.DataSize;
import com.syrotor.lite.system.Config;
import com.syrotor.lite.system.log.EventLog;
import com.syrotor.lite.system.log.LogLevel;
import com.syrotor.lite.system.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are assigned only in the constructor and are only read afterwards, so one instance serves
 * repeated calls; the shown code does no locking.
 */
public final class Transmitter implements ReportChannel {

    /**
     * accountId, sdkVersion and packageName are appended as query parameters to every report URL
     * built in sendReport.
     */
    private String accountId;
    /**
     * Joined to config paths or to reportPath by plain string concatenation; the constructor
     * always overwrites this empty default.
     */
    private String baseUrl = "";
    /**
     * Supplies endpoint paths by key (DEVELOPER_REGISTRATION_URL, SETTINGS_UPDATE_URL,
     * engine_fail_url) and the MAX_DB_SIZE limit.
     */
    private Config config;
    private Logger logger;
    /**
     * Receives the outcome summaries of postJson; updateSettings writes its outcomes to logger
     * instead.
     */
    private EventLog eventLog;
    private String packageName;
    /**
     * In the report URL, reportPath comes first and reportFile follows it, both directly after
     * baseUrl.
     */
    private String reportFile;
    private String reportPath;
    private String sdkVersion;

    /**
     * Arguments are stored as given with no checks; a null string would later show up as the text
     * null inside built URLs.
     */
    public Transmitter(
        Config config,
        Logger logger,
        EventLog eventLog,
        String baseUrl,
        String reportFile,
        String reportPath,
        String accountId,
        String sdkVersion,
        String packageName
    ) {
        this.config = config;
        this.logger = logger;
        this.eventLog = eventLog;
        this.baseUrl = baseUrl;
        this.reportPath = reportPath;
        this.reportFile = reportFile;
        this.accountId = accountId;
        this.sdkVersion = sdkVersion;
        this.packageName = packageName;
    }

    /**
     * Posts json to URL str. The result is SUCCESS with the whole parsed reply only when the HTTP
     * status is 200 and status.status_code is 0000. It is FAILURE with null for a 200 reply with
     * another code or an empty body, and NOT_SENT with null otherwise. Example:
     * {"status":{"status_code":"F004","status_msg":"x"}} gives FAILURE, while a reply lacking the
     * status object gives NOT_SENT.
     */
    private Pair<SendResult, JSONObject> postJson(JSONObject json, String str) {
        BufferedReader bufferedReader = null;
        int responseCode;
        String responseMessage;
        StringBuilder outString;
        SendResult sendResult = SendResult.NOT_SENT;
        // Starts as NOT_SENT, and sendResult keeps that same constant for the final comparison, so
        // any path that never reassigns pair reports NOT_SENT.
        Pair<SendResult, JSONObject> pair = new Pair(sendResult, null);
        DataOutputStream dataOutputStream = null;
        // An empty object still serializes to {}, so the check below only skips sending when
        // toString yields null or an empty string; then NOT_SENT is returned and nothing is
        // recorded in eventLog.
        String jsonStr = json.toString();
        logger.log("Transmitter", LogLevel.Basic, "in send: data: " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            logger.logWarn("Transmitter", LogLevel.Basic, "data is empty or null, not sending data to server.");
        } else {
            HttpsURLConnection conn = null;
            try {
                logger.log("Transmitter", LogLevel.Functionality, "sending to: " + str);
                // If the URL is not https, the cast in openConnection throws ClassCastException,
                // which the catch below logs with a stack trace.
                conn = openConnection(new URL(str));
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setAllowUserInteraction(false);
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-type", "application/json");
                conn.setRequestProperty("Content-Encryption", "none");
                dataOutputStream = new DataOutputStream(conn.getOutputStream());
                // The JSON text is written as UTF-8 bytes to match the declared content type.
                dataOutputStream.write(jsonStr.getBytes("UTF-8"));
                // Asking for the input stream sends the request and waits for the reply.
                // HttpURLConnection throws an IOException here for statuses of 400 and above, so
                // those end in logException rather than in the non-200 branch. The reader decodes
                // with the platform default charset.
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8096);
                String responseLine;
                StringBuilder sb = new StringBuilder();
                // readLine drops line terminators, so a multi-line body is joined into one string;
                // JSON still parses, e.g. {\n"a":1\n} becomes {"a":1}.
                while (true) {
                    responseLine = bufferedReader.readLine();
                    if (responseLine == null) {
                        break;
                    }
                    sb.append(responseLine);
                }
                // Closed once the body is read. The finally block closes it again, which does
                // nothing further for a BufferedReader and covers paths that throw before this
                // line.
                bufferedReader.close();
                responseCode = conn.getResponseCode();
                responseMessage = conn.getResponseMessage();
                logger.log("Transmitter", LogLevel.Functionality, "got response from server: statusCode: " + responseCode + "\t responseMsg: " + responseMessage);
                // Any status other than exactly 200, such as 201 or 204, leaves pair as NOT_SENT.
                // The log text then uses the message, else the body, else neither.
                if (responseCode != 200) {
                    if (responseMessage == null || responseMessage.length() <= 0) {
                        if (sb.toString().length() > 0) {
                            logger.log("Transmitter", LogLevel.Basic, "HttpsStatus.SC_NOT_OK ," + sb.toString());
                        } else {
                            logger.log("Transmitter", LogLevel.Basic, "HttpsStatus.SC_NOT_OK");
                        }
                    } else {
                        logger.log("Transmitter", LogLevel.Basic, "HttpsStatus.SC_NOT_OK ," + responseMessage);
                    }
                } else {
                    outString = sb;
                    eventLog.record(LogLevel.Basic, "response code status was OK.");
                    String responseAllSb = outString.toString();
                    logger.log("Transmitter", LogLevel.Basic, "responseAllSb: " + responseAllSb);

                    // A 200 reply with an empty body counts as FAILURE, not NOT_SENT.
                    if (outString.toString().length() > 0) {
                        logger.log("Transmitter", LogLevel.Basic, "json response:" + outString.toString());
                        try {
                            // getJSONObject and getString throw JSONException when status,
                            // status_code or status_msg is missing, so such replies reach the
                            // catch and keep NOT_SENT.
                            JSONObject status = new JSONObject(outString.toString());
                            JSONObject statusObj = status.getJSONObject("status");
                            String statusCodeStr = statusObj.getString("status_code");
                            String statusMsgStr = statusObj.getString("status_msg");
                            logger.log("Transmitter", LogLevel.Basic, "response status_code=" + statusCodeStr + " status_msg=" + statusMsgStr);

                            // 0000 is the only success code, and the whole reply object, not only
                            // its status part, goes back to the caller.
                            if (statusCodeStr.equals("0000")) {
                                logger.log("Transmitter", LogLevel.Functionality, "request succeeded, statusCodeStr is 0000");
                                pair = new Pair(SendResult.SUCCESS, status);
                            } else {
                                logger.log("Transmitter", LogLevel.Basic, "request failed. Response: " + outString.toString());
                                // F004 and every other non-0000 code give the same FAILURE result;
                                // this branch changes only the log line.
                                if (statusCodeStr.equals("F004")) {
                                    logger.log("Transmitter", LogLevel.Functionality, "got general error code from server, request FAILED.");
                                    pair = new Pair(SendResult.FAILURE, null);
                                } else {
                                    logger.log("Transmitter", LogLevel.Functionality, "request FAILED.");
                                    pair = new Pair(SendResult.FAILURE, null);
                                }
                            }
                        } catch (JSONException e) {
                            logger.log("Transmitter", LogLevel.Functionality, "error creating json from server response", e);
                        }
                    } else {
                        logger.log("Transmitter", LogLevel.Basic, "no json response from server");
                        pair = new Pair(SendResult.FAILURE, null);
                    }
                }
            } catch (Exception e) {
                logException(e);
            } finally {
                // Streams are closed before the connection is dropped, each in its own try, so one
                // failing close does not skip the rest.
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e2) {
                        logger.log("Transmitter", LogLevel.Debug, "error closing data out", e2);
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e22) {
                        logger.log("Transmitter", LogLevel.Debug, "error closing data in", e22);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The == comparisons hold because pair.first is only ever assigned enum constants.
            // FAILURE is recorded as a failure, NOT_SENT as a retry note, and SUCCESS as sent.
            if (pair.first == SendResult.FAILURE) {
                eventLog.recordFailure(LogLevel.Basic, "request failed over https to server");
            } else if (pair.first == sendResult) {
                eventLog.record(LogLevel.Basic, "request failed over https to server, will retry later again");
            } else {
                eventLog.record(LogLevel.Basic, "request was sent successfully");
            }
        }
        return pair;
    }

    /**
     * Casts whatever url.openConnection returns to HttpsURLConnection, then installs a new
     * HostVerifier and TlsSocketFactory for this connection alone. Connect and read each time out
     * after 10000 ms, ending in SocketTimeoutException. Connection: close asks the server not to
     * keep the socket alive, matching the disconnect every caller does in its finally block.
     */
    private HttpsURLConnection openConnection(URL url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setHostnameVerifier(new HostVerifier());
        conn.setSSLSocketFactory(new TlsSocketFactory(logger));
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Connection", "close");
        return conn;
    }

    /**
     * Chooses between a message-only line and a full stack trace. SocketTimeoutException and
     * ProtocolException are themselves IOExceptions, so they must be matched before the general
     * IOException branch. Anything that is not an IOException, such as the ClassCastException from
     * openConnection, gets a stack trace.
     */
    private void logException(Exception e) {
        if (e instanceof SocketTimeoutException) {
            logger.log("Transmitter", LogLevel.Basic, e.getMessage());
        } else if (e instanceof ProtocolException) {
            logger.log("Transmitter", LogLevel.Basic, "Exception: ", e);
        } else if (!(e instanceof IOException)) {
            logger.log("Transmitter", LogLevel.Basic, "Exception: ", e);
        } else {
            // Common network failures are logged by message only
            if ((e instanceof UnknownHostException) || (e instanceof SocketException)
                || (e instanceof SSLException) || (e instanceof EOFException)
                || (e instanceof FileNotFoundException)) {
                logger.log("Transmitter", LogLevel.Basic, e.getMessage());
            } else {
                // Other IOExceptions, e.g. a MalformedURLException from a bad URL string, still
                // get the stack trace.
                logger.log("Transmitter", LogLevel.Basic, "Exception: ", e);
            }
        }
    }

    /**
     * Posts the text str2 to URL str and returns true for any HTTP 200 reply, whatever the body
     * says. Unlike postJson, it does not parse the reply, sets no Content-Encryption header and
     * does not touch eventLog. i holds the status for the final log line and stays 0 when an
     * exception comes before the status is read, giving HttpStatus: 0.
     */
    private boolean postData(String str, String str2) {
        boolean success = false;
        int i = 0;
        BufferedReader bufferedReader = null;
        logger.log("Transmitter", LogLevel.Basic, "post: " + str);
        DataOutputStream dataOutputStream = null;
        HttpsURLConnection httpCon = null;
        try {
            URL url = new URL(str);
            String readLine;
            String responseMessage;
            httpCon = openConnection(url);
            httpCon.setRequestMethod("POST");
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setUseCaches(false);
            httpCon.setAllowUserInteraction(false);
            httpCon.setRequestProperty("Accept", "application/json");
            httpCon.setRequestProperty("Content-type", "application/json");
            logger.log("Transmitter", LogLevel.Functionality, "sendDataHttps - dataToSendToServer=" + str2);
            dataOutputStream = new DataOutputStream(httpCon.getOutputStream());
            // The writer encodes the string as UTF-8. Closing it flushes that text and also closes
            // dataOutputStream beneath it, so the later flush and the finally close act on an
            // already closed stream.
            BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(dataOutputStream, "UTF-8"));
            osw.write(str2);
            osw.close();
            dataOutputStream.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()), 8096);
            StringBuilder sb = new StringBuilder();
            while (true) {
                readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            bufferedReader.close();
            i = httpCon.getResponseCode();
            responseMessage = httpCon.getResponseMessage();
            // As in postJson, only exactly 200 counts; other statuses log the message, the body or
            // neither and leave success false.
            if (i != 200) {
                if (responseMessage == null || responseMessage.length() <= 0) {
                    if (sb.toString().length() > 0) {
                        logger.log("Transmitter", LogLevel.Basic, "sendDataHttps - HttpsStatus.SC_NOTOK ," + sb.toString() + " (@sendDataHttps-malfunction)");
                    } else {
                        logger.log("Transmitter", LogLevel.Basic, "sendDataHttps - HttpsStatus.SC_NOTOK");
                    }
                } else {
                    logger.log("Transmitter", LogLevel.Basic, "sendDataHttps - HttpsStatus.SC_NOTOK ," + responseMessage + " (@sendDataHttps-malfunction)");
                }
            } else if (responseMessage != null && responseMessage.length() > 0) {
                logger.log("Transmitter", LogLevel.Functionality, responseMessage);
                success = true;
            } else {
                if (sb.toString().length() > 0) {
                    logger.log("Transmitter", LogLevel.Functionality, sb.toString());
                }
                success = true;
            }
        } catch (Exception e2) {
            logException(e2);
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }
        if (!success) {
            logger.log("Transmitter", LogLevel.Basic, "Failed to send malfunction data over https to server. HttpStatus: " + i);
        } else {
            logger.log("Transmitter", LogLevel.Basic, "Report (mulfunction-https) was sent successfully");
        }
        return success;
    }

    /**
     * Delegates to postJson; the caller receives the parsed server reply only with SUCCESS, and
     * null with any other result.
     */
    @Override
    public final Pair<SendResult, JSONObject> registerDeveloper(JSONObject json) {
        return postJson(json, baseUrl + config.getString("DEVELOPER_REGISTRATION_URL"));
    }

    /**
     * Only a failed post returns false. The check is strictly greater than, so data whose measure
     * equals MAX_DB_SIZE is still sent. Example: if DataSize.measure gives 600 and MAX_DB_SIZE is
     * 500, no connection is opened and true is returned.
     */
    @Override
    public final boolean sendReport(String str) {
        long measure = DataSize.measure(str);
        if (measure > config.getLong("MAX_DB_SIZE")) {
            // Oversized data is not sent but reported as handled
            logger.logWarn("Transmitter", LogLevel.Basic, "error sending events - data too large: " + measure);
            return true;
        } else {
            logger.log("Transmitter", LogLevel.Basic, "*Report* - prep. to send -report- report data to server");
            // Built by plain concatenation with no URL encoding: baseUrl, reportPath, reportFile,
            // then three parameters each prefixed by &. Any ? that starts the query string has to
            // come from those leading parts.
            return postData(baseUrl + reportPath + reportFile + "&accountID=" + accountId + "&sdkVersion=" + sdkVersion + "&packageName=" + packageName, str);
        }
    }

    /**
     * Applies the same exchange and result rules as postJson, against baseUrl plus
     * SETTINGS_UPDATE_URL, with settingsUpdate prefixes on log lines. The URL is built inside the
     * try, so anything thrown while building it is caught and gives NOT_SENT. Outcomes go to
     * logger rather than eventLog.
     */
    @Override
    public final Pair<SendResult, JSONObject> updateSettings(JSONObject json) {
        BufferedReader bufferedReader = null;
        String responseAllSb;
        SendResult sendResult = SendResult.NOT_SENT;
        Pair<SendResult, JSONObject> pair = new Pair(sendResult, null);
        DataOutputStream dataOutputStream = null;
        String jsonStr = json.toString();
        logger.log("Transmitter", LogLevel.Basic, "in updateSettings");
        // Same empty check as in postJson; a skipped request returns NOT_SENT without an outcome
        // summary.
        if (TextUtils.isEmpty(jsonStr)) {
            logger.logWarn("Transmitter", LogLevel.Basic, "settings update request data is empty or null, not sending data to server.");
        } else {
            HttpsURLConnection conn = null;
            try {
                String str = baseUrl + config.getString("SETTINGS_UPDATE_URL");
                logger.log("Transmitter", LogLevel.Functionality, "request settings update from " + str);
                conn = openConnection(new URL(str));
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setAllowUserInteraction(false);
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-type", "application/json");
                conn.setRequestProperty("Content-Encryption", "none");
                dataOutputStream = new DataOutputStream(conn.getOutputStream());
                dataOutputStream.write(jsonStr.getBytes("UTF-8"));
                // As in postJson, this call sends the request, and statuses of 400 and above throw
                // here and reach logException.
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8096);
                String responseLine;
                StringBuilder sb = new StringBuilder();
                while (true) {
                    responseLine = bufferedReader.readLine();
                    if (responseLine == null) {
                        break;
                    }
                    sb.append(responseLine);
                }
                bufferedReader.close();
                int responseCode = conn.getResponseCode();
                String responseMessage = conn.getResponseMessage();
                logger.log("Transmitter", LogLevel.Functionality, "got response from server: statusCode: " + responseCode + "\t responseMsg: " + responseMessage);
                if (responseCode != 200) {
                    if (responseMessage == null || responseMessage.length() <= 0) {
                        if (sb.toString().length() > 0) {
                            logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - HttpsStatus.SC_NOT_OK ," + sb.toString());
                        } else {
                            logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - HttpsStatus.SC_NOT_OK");
                        }
                    } else {
                        logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - HttpsStatus.SC_NOT_OK ," + responseMessage);
                    }
                } else {
                    logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - response code status was OK.");
                    responseAllSb = sb.toString();
                    logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - responseAllSb: " + responseAllSb);

                    // A 200 reply with an empty body gives FAILURE, while a body that is not valid
                    // JSON or lacks the status fields keeps NOT_SENT through the catch below.
                    if (sb.toString().length() > 0) {
                        logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - json response:" + sb.toString());
                        try {
                            JSONObject status = new JSONObject(sb.toString());
                            JSONObject statusObj = status.getJSONObject("status");
                            String statusCodeStr = statusObj.getString("status_code");
                            String statusMsgStr = statusObj.getString("status_msg");
                            logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - response status_code=" + statusCodeStr + " status_msg=" + statusMsgStr);

                            // Only 0000 yields SUCCESS with the full reply; F004 and every other
                            // code give FAILURE with null.
                            if (statusCodeStr.equals("0000")) {
                                logger.log("Transmitter", LogLevel.Functionality, "settingsUpdate. succeeded, statusCodeStr is 0000");
                                pair = new Pair(SendResult.SUCCESS, status);
                            } else {
                                logger.log("Transmitter", LogLevel.Basic, "settingsUpdate failed. Response: " + sb.toString());
                                if (statusCodeStr.equals("F004")) {
                                    logger.log("Transmitter", LogLevel.Functionality, "got general error code from server, settingsUpdate FAILED.");
                                    pair = new Pair(SendResult.FAILURE, null);
                                } else {
                                    logger.log("Transmitter", LogLevel.Functionality, "settingsUpdate FAILED.");
                                    pair = new Pair(SendResult.FAILURE, null);
                                }
                            }
                        } catch (JSONException e) {
                            logger.log("Transmitter", LogLevel.Functionality, "error creating json from server response", e);
                        }
                    } else {
                        logger.log("Transmitter", LogLevel.Basic, "settingsUpdate - no json response from server");
                        pair = new Pair(SendResult.FAILURE, null);
                    }
                }
            } catch (Exception e) {
                logException(e);
            } finally {
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e2) {
                        logger.log("Transmitter", LogLevel.Debug, "settingsUpdate - error closing data out", e2);
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e22) {
                        logger.log("Transmitter", LogLevel.Debug, "settingsUpdate - error closing data in", e22);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Same three-way split as in postJson, but written only to logger, so eventLog
            // receives nothing from settings updates.
            if (pair.first == SendResult.FAILURE) {
                logger.log("Transmitter", LogLevel.Basic, "Failed to settingsUpdate over https to server");
            } else if (pair.first == sendResult) {
                logger.log("Transmitter", LogLevel.Basic, "Failed to settingsUpdate over https to server, will retry later again");
            } else {
                logger.log("Transmitter", LogLevel.Basic, "settingsUpdate was sent successfully");
            }
        }
        return pair;
    }

    /**
     * Delegates to postJson with the URL from config key engine_fail_url, so its results follow
     * exactly the same rules as registerDeveloper.
     */
    @Override
    public final Pair<SendResult, JSONObject> sendEngineFailure(JSONObject jSONObject) {
        return postJson(jSONObject, this.baseUrl + this.config.getString("engine_fail_url"));
    }

}
