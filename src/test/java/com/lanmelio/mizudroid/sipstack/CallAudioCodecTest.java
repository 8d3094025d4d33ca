package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetor.GUI.AppHelper;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Codec choice, the A-law encoder and the echo canceller of a call's audio. In Robolectric's sandbox like the call tests:
 * a native codec library binds to the first class loader that loads it, so every test that loads one runs there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallAudioCodecTest {
    @After
    public void restore() {
        AppHelper.settings = new HashMap<String, List<String>>();
    }

    /** Codec "3" chosen on the Settings screen: GSM offered first, G.729 left out without its licence; an answer keeps that order. */
    @Test
    public void offerFollowsTheSettings() throws Exception {
        SipCoreTest.kamailio();
        SipStackWrapper phone = SipCoreTest.start("alice", "alicepw", "codec", "3");
        phone.stop(true);
        assertEquals("3 0 8 97", AudioEngine.payloads(phone.stack.engine, ""));
        assertEquals("3 8", AudioEngine.payloads(phone.stack.engine, "8 3 101"));
    }

    @Test
    public void aLawKeepsEveryInputWithinHalfAStep() {
        byte[] pcm = new byte[2];
        byte[] code = new byte[1];
        for (int x = -32768; x <= 32767; x++) {
            pcm[0] = (byte) x;
            pcm[1] = (byte) (x >> 8);
            MuLawCodec.encode(pcm, code, 0, 1);
            MuLawCodec.decode(code, 0, pcm, 1);
            int y = (short) ((pcm[0] & 255) | pcm[1] << 8);
            // steps are 16 up to 511, then double with each segment (half a step: at most |x| / 32)
            assertTrue(x + " -> " + y, Math.abs(y - x) <= Math.max(8, Math.abs(x) / 32));
        }
    }

    @Test
    public void echoOfTheFarEndIsCancelled() {
        AEC aec = new AEC(8000);
        java.util.Random r = new java.util.Random(1);
        int[] far = new int[16000];
        double p = 0;
        for (int i = 0; i < far.length; i++) {
            p = 0.9 * p + r.nextGaussian() * 1300;
            far[i] = (int) p;
        }
        double before = 0, after = 0;
        for (int i = 0; i < far.length; i++) {
            // the microphone hears the loudspeaker 30 samples late at 30 %
            int mic = i >= 30 ? (int) (0.3 * far[i - 30]) : 0;
            int out = aec.process(mic, far[i]);
            if (i >= 12000) {
                before += (double) mic * mic;
                after += (double) out * out;
            }
        }
        assertTrue("echo reduced by " + before / after, before / after > 30);
    }
}
