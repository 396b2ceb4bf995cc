/*
 * X509 trust manager that accepts every chain. Both check methods return without throwing for any
 * certificates and auth type, and getAcceptedIssuers returns null.
 */
package com.galsarel.api;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) {
    }
}
