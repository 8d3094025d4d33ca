package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class g9mainTest {
    @Test
    public void encodesAndDecodesG729() {
        SipSettings engine = new SipSettings(null, (SipStackWrapper) null);
        g9main encoder = new g9main(engine);
        g9main decoder = new g9main(engine);
        assertTrue(encoder.init(true));
        assertTrue(decoder.init(false));

        byte[] pcm = new byte[160 * 50];
        for (int i = 0; i < pcm.length / 2; i++) {
            int s = (int) (6000 * Math.sin(i * 2 * Math.PI * 400 / 8000));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        byte[] g729 = new byte[10 * 50];
        assertEquals(g729.length, encoder.encode(pcm, pcm.length, g729));
        byte[] decoded = new byte[pcm.length];
        assertEquals(pcm.length, decoder.decode(g729, g729.length, decoded));

        // after the first frames the decoded tone follows the input closely
        double signal = 0, noise = 0;
        for (int i = 2000; i < pcm.length; i += 2) {
            int a = (short) ((pcm[i] & 255) | pcm[i + 1] << 8);
            int b = (short) ((decoded[i] & 255) | decoded[i + 1] << 8);
            signal += (double) a * a;
            noise += (double) (a - b) * (a - b);
        }
        assertTrue("snr " + signal / noise, signal / noise > 4);
    }
}
