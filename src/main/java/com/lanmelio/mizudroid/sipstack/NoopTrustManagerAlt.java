/*
 * Works the same way as the TunnelSocket trust manager but is held by a TlsTransport. Server
 * chains and accepted issuers are answered by the system's default X509 trust manager, fetched
 * again for each call.
 */
package com.lanmelio.mizudroid.sipstack;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class NoopTrustManagerAlt implements X509TrustManager {
	final TlsTransport owner;

	NoopTrustManagerAlt(TlsTransport owner) {
		this.owner = owner;
	}

	/**
	 * Initialising with a null KeyStore selects the default trust store. Wrapping
	 * GeneralSecurityException means callers only ever see CertificateException.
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

	public final X509Certificate[] getAcceptedIssuers() {
		try {
			return platformTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			return new X509Certificate[0];
		}
	}

	public final void checkClientTrusted(X509Certificate[] chain, String authType) { }

	/**
	 * A chain the platform rejects fails with the platform's own CertificateException.
	 */
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkServerTrusted(chain, authType);
	}
}
