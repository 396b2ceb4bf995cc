/*
 * Accepts any client certificate chain unchecked and passes server chains to a default trust
 * manager built anew on each check; no state is kept between calls.
 */
package com.galsarel.api;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    /**
     * Empty body, so every client chain and auth type passes.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /** The server's chain is checked by the platform's default trust store. */
    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        TrustManagerFactory factory;
        try {
            factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast picks the KeyStore overload of init; null loads the platform's default
            // trust material.
            factory.init((KeyStore) null);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Setup failures surface as a rejected chain, fitting the declared exception.
            throw new CertificateException(e);
        }
        ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(cert, authType);
    }
}
