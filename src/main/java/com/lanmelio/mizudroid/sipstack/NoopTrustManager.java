/*
 * Checks TLS server certificate chains against the platform's default X509 trust manager and
 * reports that manager's accepted issuers. platformTrustManager builds that manager again on every
 * call, so both public methods follow the current system trust store.
 */
package com.lanmelio.mizudroid.sipstack;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class NoopTrustManager implements X509TrustManager {
	
	final TunnelSocket owner;

	NoopTrustManager(TunnelSocket owner) { this.owner = owner; }

	/**
	 * A null KeyStore makes the factory load the default trust store. The first X509TrustManager
	 * it yields is used, and any lookup failure is thrown as CertificateException.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("no default X509TrustManager");
	}

	/**
	 * Returns an empty array when the lookup fails, since this method cannot throw a checked
	 * exception.
	 */
	public final X509Certificate[] getAcceptedIssuers() {
		try {
			return platformTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			return new X509Certificate[0];
		}
	}

	public final void checkClientTrusted(X509Certificate[] chain, String authType) { }

	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkServerTrusted(chain, authType);
	}
}
