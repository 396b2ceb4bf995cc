/*
 * Lazily built single instance of Apache's SSLSocketFactory that hands socket creation to a JSSE
 * factory taken from a TLS SSLContext. getInstance constructs it on the first call and caches it
 * for later calls. Layered sockets first get the host name written into their address on SDK
 * levels below 11. They are then wrapped in TLS through the delegate and checked by the hostname
 * verifier, which the constructor sets to BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.
 */
package com.galsarel.api;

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

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Stays null until a construction succeeds, so a failed attempt is retried on the next
     * getInstance call.
     */
    private static TrustAllSocketFactory instance = null;

    private javax.net.ssl.SSLSocketFactory delegate;

    private TrustAllSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make JSSE use its default key managers, default trust managers and
        // default random source.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
        setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    /**
     * If the constructor throws any of its four checked exceptions, the stack trace is printed and
     * null is returned to the caller.
     */
    public static SocketFactory getInstance() {
        if (instance == null) {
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
     * Writes the given host into the private hostName field of the socket's InetAddress through
     * reflection. Any exception, such as a missing field, denied access or a null address, is
     * swallowed, so socket creation continues without it.
     */
    private void forceHostName(Socket socket, String host) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception e) {
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The reflection step runs only below API level 11; newer levels wrap the socket with the
        // host untouched.
        if (Build.VERSION.SDK_INT < 11) {
            forceHostName(s, host);
        }
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
        // Any exception thrown by the verifier propagates out of createSocket before the wrapped
        // socket is returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
