/*
 * Every createSocket variant asks the wrapped default factory for a socket and then passes it
 * through enableTls12, so all sockets come out with TLS 1.2 switched on where supported. Cipher
 * suite queries are answered by the wrapped factory unchanged. The logger only records when a
 * socket was changed.
 */
package com.syrotor.lite.system.net;

import com.syrotor.lite.system.log.LogLevel;
import com.syrotor.lite.system.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default SSL socket factory and enables TLS 1.2 on every socket it makes, for platforms
 * that support it but leave it off by default. The default factory's trust settings are kept.
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    private static final String TLS_V12 = "TLSv1.2";

    private final SSLSocketFactory delegate;
    /**
     * Used for one Debug line per socket that had TLS 1.2 added.
     */
    private final Logger logger;

    public TlsSocketFactory(Logger logger) {
        this.logger = logger;
        // The default factory is captured once here, so a default installed after construction is
        // not used by this instance.
        this.delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s, passing autoClose through.
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; its protocol list is still set before it connects.
        return enableTls12(delegate.createSocket());
    }

    /**
     * Adds TLS 1.2 to the enabled protocols when the socket supports it; the protocols already
     * enabled stay on.
     */
    private Socket enableTls12(Socket socket) {
        // Plain sockets are returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            // For example, a socket with [TLSv1, TLSv1.1] enabled whose supported protocols
            // include TLSv1.2 ends up with [TLSv1, TLSv1.1, TLSv1.2] enabled. When TLSv1.2 is
            // already on or unsupported, the socket is left as it was and nothing is logged.
            if (!enabled.contains(TLS_V12) && Arrays.asList(sslSocket.getSupportedProtocols()).contains(TLS_V12)) {
                enabled.add(TLS_V12);
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
                logger.log("TlsSocketFactory", LogLevel.Debug, "enabled " + TLS_V12);
            }
        }
        return socket;
    }
}
