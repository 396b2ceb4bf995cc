/*
 * Supplies the socket factory that HttpJsonPoster registers for https with the Apache client, as
 * one lazily built instance. The constructor sets up a TLS context with the platform's default key
 * and trust managers and the browser-compatible host name verifier. Both createSocket overrides
 * pass the work to that context's socket factory.
 */
package com.evleno.cloudsurvey.plug;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory  extends SSLSocketFactory {
    private static TrustAllSocketFactory instance;
    private javax.net.ssl.SSLSocketFactory delegate;
    /**
     * An X509TrustManager whose two checks return without throwing and which reports null for
     * accepted issuers.
     */
    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        }
        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
        }
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
    private TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super((KeyStore) null);
        SSLContext sc = SSLContext.getInstance("TLS");
        // default trust managers, so server certificates are verified
        sc.init(null, null, null);
        delegate = sc.getSocketFactory();
        setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }
    public static SocketFactory getInstance() {
        // The check takes no lock. If the constructor throws, the exception is printed and null is
        // returned, and the next call tries again.
        if (null ==instance) {
            try {
                instance = new TrustAllSocketFactory();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
    /**
     * Writes the requested host into the private hostName field of the socket's InetAddress by
     * reflection. Any failure, such as the field not existing, is swallowed and the address is
     * left as it is.
     */
    private void overrideHostname(Socket socket, String host) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception ignored) {
        }
    }
    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The host name is written into the socket's address before TLS is layered over it only
        // below API level 11.
        if (Build.VERSION.SDK_INT < 11) {
            overrideHostname(socket, host);
        }
        return delegate.createSocket(socket, host, port, autoClose);
    }
}
