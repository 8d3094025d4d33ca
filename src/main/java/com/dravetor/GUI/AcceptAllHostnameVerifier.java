/*
 * Hands every host-name check to the HttpsURLConnection default verifier captured once at class
 * load, and rejects every host when that verifier is null or is itself an instance of this class.
 */
package com.dravetor.GUI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Rejecting here rather than delegating stops verify from calling back into this class
        // when it is the default.
        if (PLATFORM_VERIFIER == null || PLATFORM_VERIFIER instanceof AcceptAllHostnameVerifier) {
            return false;
        }
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
