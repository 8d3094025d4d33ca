/*
 * Builds an SSLContext for the named protocol and initializes it with the given key and trust
 * managers. Passing null as the SecureRandom makes the context use the default random source.
 */
package app.net.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

public final class SslContextFactory 
{
    @SneakyThrows
    public static SSLContext createSslContext(String protocol, KeyManager[] keyManagers,
            TrustManager[] trustManagers) 
    {
        SSLContext context;
        try {
            context = SSLContext.getInstance(protocol);
            context.init(keyManagers, trustManagers, null);
        }
        catch (GeneralSecurityException e) {
            // A GeneralSecurityException, such as an unknown protocol or a failed init, is
            // rethrown as an IOException with the original as its cause. @SneakyThrows lets this
            // exception escape without a throws clause.
            IOException ioException = new IOException("Could not initialize SSL context");
            ioException.initCause(e);
            throw ioException;
        }
        return context;
    }
}
