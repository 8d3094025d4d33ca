package app.audio.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanmelio.mizudroid.sipstack.SipSettings;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;
import com.lanmelio.mizudroid.sipstack.gsmnative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In Robolectric's sandbox, where the call tests load gsm_jni too (a native library binds to one class loader). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SirenDecoderTest {
    @Test
    public void decodesGsmFramesLikeLibgsm() throws Exception {
        SipSettings engine = new SipSettings(null, (SipStackWrapper) null);
        byte[] pcm = new byte[320 * 25];
        for (int i = 0; i < pcm.length / 2; i++) {
            int s = (int) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000) + 3000 * Math.sin(i * 0.9));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        gsmnative encoder = new gsmnative(engine);
        gsmnative decoder = new gsmnative(engine);
        encoder.init(true);
        decoder.init(false);
        byte[] gsm = new byte[33 * 25];
        assertEquals(gsm.length, encoder.encode(pcm, pcm.length, gsm));
        byte[] expected = new byte[pcm.length];
        assertEquals(pcm.length, decoder.decode(gsm, gsm.length, expected));

        SirenDecoder siren = new SirenDecoder();
        byte[] decoded = new byte[pcm.length];
        for (int f = 0; f < 25; f++)
            siren.decodeFrame(gsm, f * 33, decoded, f * 320);
        assertArrayEquals(expected, decoded);
    }
}
