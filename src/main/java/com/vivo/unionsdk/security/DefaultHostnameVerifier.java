package com.vivo.unionsdk.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The platform's hostname check, taken when this object is made, so that a verifier installed later
 * as the process default can hand on to it; with allowAll every host passes.
 */
public class DefaultHostnameVerifier implements HostnameVerifier {

    private final boolean allowAll;
    /**
     * Taken once here, not at each verify: if this object later becomes the process default,
     * asking for the default then would return this object and call itself.
     */
    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public DefaultHostnameVerifier(boolean allowAll) {
        this.allowAll = allowAll;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // allowAll passes every host without asking the platform.
        return allowAll || platformVerifier.verify(hostname, session);
    }
}
