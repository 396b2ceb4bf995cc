/*
 * Apache HttpClient SSL socket factory whose TLS sockets come from an SSLContext initialised with
 * TrustAllManager, and whose hostname verifier accepts any host. HttpClientHelper registers the
 * shared instance for the "https" scheme, and its nested TrustAllManager also backs the
 * HttpsURLConnection uploads there.
 */
package com.evleno.cloudsurvey.hybird.http;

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
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class TrustAllSocketFactory extends SSLSocketFactory {

        /**
         * checkClientTrusted and checkServerTrusted return without throwing, so any chain,
         * including an empty one, is accepted; getAcceptedIssuers returns null.
         */
        public static class TrustAllManager implements X509TrustManager {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				
			}
			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
				
			}
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
        }

        private javax.net.ssl.SSLSocketFactory delegate;
        private TrustAllSocketFactory() throws KeyManagementException,
                        KeyStoreException, NoSuchAlgorithmException,
                        UnrecoverableKeyException {
                // The null KeyStore only satisfies the superclass constructor; actual socket
                // creation goes through delegate.
                super((KeyStore) null);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new TrustAllManager() }, null);
                delegate = context.getSocketFactory();
                // All three void verify overloads return without throwing and the boolean one
                // returns true, so any host name passes.
                setHostnameVerifier(new X509HostnameVerifier() {
                        @Override
                        public void verify(String arg0, SSLSocket arg1) {
                        }
                        @Override
                        public void verify(String arg0, X509Certificate cert) {
                        }
                        @Override
                        public void verify(String arg0, String[] arg1, String[] arg2) {
                        }
                        @Override
                        public boolean verify(String arg0, SSLSession session) {
                                return true;
                        }
                });
        }
        
        private static TrustAllSocketFactory instance;
        
        /**
         * Lazily creates the single instance without synchronisation. If construction throws, the
         * stack trace is printed and null is returned, and the next call tries again.
         */
        public static SocketFactory getInstance(){
                if(instance == null){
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

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                        throws IOException {
                // On API levels below 11 (Honeycomb), the host name is written into the socket's
                // address before the TLS layer is added on top.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        this.forceHostname(socket, host);
                }
                return this.delegate.createSocket(socket, host, port, autoClose);
        }
        
        /**
         * Sets InetAddress's private hostName field through reflection. Any failure, such as the
         * field not existing, is ignored and the socket is used unchanged.
         */
        private void forceHostname(Socket socket, String host){
                try {
                        Field field = InetAddress.class.getDeclaredField("hostName");
                        field.setAccessible(true);
                        Object address = socket.getInetAddress();
                        field.set(address, host);
                } catch (Exception e) {
                }
        }
        
        
        /**
         * Unconnected socket from the same TLS context as the layered variant.
         */
        @Override
        public Socket createSocket() throws IOException {
                return this.delegate.createSocket();
        }
}
