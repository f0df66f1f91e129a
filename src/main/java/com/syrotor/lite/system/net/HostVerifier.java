/*
 * Delegates every check to the default host-name verifier, fetched on each call, so a default
 * replaced later is the one used.
 */
package com.syrotor.lite.system.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the server's host name as the platform's default verifier does: the certificate must be
 * issued for the host that was asked for.
 */
public final class HostVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
