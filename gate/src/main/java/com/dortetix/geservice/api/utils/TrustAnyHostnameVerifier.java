/*
 * Checks each hostname by handing it to the platform's default HTTPS hostname verifier, which is
 * captured once when the class loads.
 */
package com.dortetix.geservice.api.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAnyHostnameVerifier
        implements HostnameVerifier
{
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
