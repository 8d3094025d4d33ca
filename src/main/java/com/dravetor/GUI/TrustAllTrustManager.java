/*
 * Delegates every certificate check and the accepted-issuer list to the platform's default X509
 * trust manager, which is built on first use from TrustManagerFactory and reused afterwards.
 * Lookup failures become CertificateExceptions for the check methods and an empty issuer list for
 * getAcceptedIssuers.
 */
package com.dravetor.GUI;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This trust manager checks certificates against the platform's default trust store.
 */
final class TrustAllTrustManager implements X509TrustManager {

    /**
     * Stays null until a lookup succeeds, so a failed lookup is tried again on the next call.
     */
    private X509TrustManager platformTrustManager;

    /**
     * Synchronized so that concurrent first calls build only one delegate.
     */
    private synchronized X509TrustManager platformTrustManager() throws CertificateException {
        if (platformTrustManager == null) {
            try {
                final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default CA store.
                factory.init((KeyStore) null);
                // The first X509TrustManager the factory returns is used, and any others are
                // ignored.
                for (final TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Factory errors are wrapped so that callers of the check methods see only
                // CertificateException.
                throw new CertificateException(e);
            }
            if (platformTrustManager == null) {
                throw new CertificateException("No X509TrustManager available");
            }
        }
        return platformTrustManager;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // Both a rejected chain and a failed lookup reach the caller as a CertificateException.
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }
}
