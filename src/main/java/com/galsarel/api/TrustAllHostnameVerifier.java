/*
 * Hostname verifier that never rejects anything. The boolean verify always returns true, and the
 * three void overloads return without throwing, so every host, socket, certificate and name list
 * passes.
 */
package com.galsarel.api;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

class TrustAllHostnameVerifier implements X509HostnameVerifier {

    final TrustAllSocketFactory socketFactory;

    TrustAllHostnameVerifier(TrustAllSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        return true;
    }

    @Override
    public void verify(String host, SSLSocket ssl) {
    }

    @Override
    public void verify(String host, X509Certificate cert) {
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) {
    }
}
