package app.net.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.junit.Test;

public class SslContextFactoryTest {
    @Test
    public void createsAnInitializedContext() {
        SSLContext context = SslContextFactory.createSslContext("TLS", null, null);
        assertEquals("TLS", context.getProtocol());
        assertNotNull(context.getSocketFactory());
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
