/*
 * Performs the same hostname check as AllHostsVerifier: the answer comes from Apache HttpClient's
 * browser-compatible verifier, so wildcard certificate names also match deeper subdomains.
 */
package com.galsarel.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 验证主机名
 */
class AllHostsVerifierHttps implements HostnameVerifier {
    final RequestTask task;

    AllHostsVerifierHttps(RequestTask task) {
        this.task = task;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
    }

}
