package app.net.ssl;

import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipCoreTest;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class SslContextFactoryTest {
    /** kamailio's TLS port (ci/kamailio), with the test CA that ci/kamailio/tls-cert.sh made trusted. */
    @Test
    public void contextCompletesAHandshake() throws Exception {
        SipCoreTest.kamailio();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        try (FileInputStream in = new FileInputStream("/tmp/kamailio-ci-tls/ca.pem")) {
            ks.setCertificateEntry("sip-test-ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        try (SSLSocket s = (SSLSocket) SslContextFactory.createSslContext("TLS", null, tmf.getTrustManagers()).getSocketFactory().createSocket("127.0.0.1", 5061)) {
            s.startHandshake();
            assertTrue(s.getSession().isValid());
        }
    }

    @Test
    public void badProtocolThrowsIOExceptionWithCause() {
        try {
            SslContextFactory.createSslContext("NoSuchProtocol", null, null);
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
            assertTrue(e.getCause() instanceof NoSuchAlgorithmException);
            return;
        }
        throw new AssertionError("no exception");
    }
}
