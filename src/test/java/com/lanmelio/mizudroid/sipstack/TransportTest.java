package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetor.GUI.AppHelper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import javax.net.ssl.SSLSocket;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SIP transport the settings choose, against kamailio (ci/kamailio: TCP 5060, TLS 5061 with a test CA). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TransportTest {
    SipStackWrapper phone;

    @BeforeClass
    public static void kamailio() throws Exception {
        SipCoreTest.kamailio();
        if (!new File("/tmp/tinyproxy-ci/tinyproxy.pid").exists()) {
            new ProcessBuilder("sh", "ci/tinyproxy/start.sh").inheritIO().start().waitFor();
        }
        if (!new File("/tmp/coturn-ci/turnserver.pid").exists()) {
            new ProcessBuilder("sh", "ci/coturn/start.sh").inheritIO().start().waitFor();
        }
    }

    @After
    public void tearDown() {
        if (phone != null) phone.stop(true);
        SipSettings.useStun = 0;
        AppHelper.settings = new HashMap<String, List<String>>();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** SipCoreTest.start as alice with the transport settings; waits for the outcome of the first REGISTER. */
    static SipStackWrapper start(String... settings) {
        return SipCoreTest.start("alice", "alicepw", settings);
    }

    /** The test CA that ci/kamailio/tls-cert.sh made, put into the platform trust store NoopTrustManagerAlt reads. */
    static void trustTestCa() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        try (FileInputStream in = new FileInputStream("/tmp/kamailio-ci-tls/ca.pem")) {
            ks.setCertificateEntry("sip-test-ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        File f = File.createTempFile("trust", ".p12");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            ks.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", f.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @Test
    public void registersOverTcp() {
        phone = start("transport", "1");
        ErrorHandler h = phone.stack.callManager;
        assertTrue(h.isRegistered());
        assertFalse(h.tcp instanceof SSLSocket);
        assertEquals(5060, h.tcp.getPort());
        assertTrue(h.contact().endsWith(";transport=tcp>"));
    }

    @Test
    public void registersOverTlsWithTheServerCertificateTrusted() throws Exception {
        trustTestCa();
        phone = start("transport", "2");
        ErrorHandler h = phone.stack.callManager;
        assertTrue(h.isRegistered());
        assertEquals(5061, h.tls.sslSocket.getPort());
        assertTrue(h.via("x").startsWith("SIP/2.0/TLS "));
    }

    @Test
    public void registersOverTlsThroughTheSystemHttpProxy() throws Exception {
        trustTestCa();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "8888");
        System.setProperty("http.nonProxyHosts", "");
        phone = start("transport", "2", "checksystemhttpproxy", "1");
        assertTrue(phone.stack.callManager.isRegistered());
        assertEquals(8888, ((InetSocketAddress) phone.stack.engine.systemProxy.address()).getPort());
    }

    @Test
    public void stunMappedAddressIsTheContact() {
        phone = start("usestun", "1", "stunserveraddress", "127.0.0.1");
        ErrorHandler h = phone.stack.callManager;
        assertTrue(h.isRegistered());
        assertEquals("127.0.0.1", h.publicIp);
        assertEquals("<sip:alice@127.0.0.1:" + h.udp.getLocalPort() + ">", h.contact());
    }

    @Test
    public void tlsServerOutsideTheTrustStoreIsNotRegistered() {
        phone = start("transport", "2");
        assertFalse(phone.stack.callManager.isRegistered());
    }
}
