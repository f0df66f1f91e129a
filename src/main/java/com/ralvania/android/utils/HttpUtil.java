/*
 * Sends a POST with no body to a URL and returns the response text, or null on any failure. doPost
 * opens the connection, and its finally block disconnects it whenever it was opened. writeStream
 * reads the status and body.
 */
package com.ralvania.android.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    @Nullable
    public static String doPost(String postUrl) {

        if (TextUtils.isEmpty(postUrl)) {
            return null;
        }

        HttpURLConnection httpURLConnection = null;

        try {
            URL url = new URL(postUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            try {
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                // A return inside try still runs the finally below, so the connection is
                // disconnected after the body has been read into a string.
                return writeStream(httpURLConnection);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return null;
    }

    @Nullable
    private static String writeStream(@NonNull HttpURLConnection httpURLConnection) throws IOException {

        int rCode = httpURLConnection.getResponseCode();

        L.i("HttpUtil " + httpURLConnection.getRequestMethod() + " rCode " + rCode + ", link " + httpURLConnection.getURL().toString());

        if (rCode == 200) {

            for(Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
                L.i("HttpUtil entry " + entry.getKey() + " val " + Arrays.toString(entry.getValue().toArray()));
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            return sb.toString();
        }

        return null;
    }


}
