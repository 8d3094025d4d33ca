package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.codec.SirenDecoder;
import org.junit.After;
import org.junit.Test;

/** Codec choice, the GSM path and the A-law encoder of a call's audio; plain JUnit, so that the native codec stand-ins bind. */
public class CallAudioCodecTest {
    final int[] saved = {SipSettings.qe, SipSettings.qi, SipSettings.qj, SipSettings.qk};

    @After
    public void restore() {
        SipSettings.qe = saved[0];
        SipSettings.qi = saved[1];
        SipSettings.qj = saved[2];
        SipSettings.qk = saved[3];
    }

    @Test
    public void offerFollowsTheSettingsAndGsmIsCarried() throws Exception {
        SipSettings core = new SipSettings(null, (SipStackWrapper) null);
        SipSettings.qe = 3;
        SipSettings.qi = 2;
        SipSettings.qj = 2;
        SipSettings.qk = 1;
        assertEquals("3 0 18 8", AudioEngine.payloads(core, ""));
        assertEquals("3 8", AudioEngine.payloads(core, "8 3 101"));
        SipSettings.qi = 0;
        assertEquals("3 0 8", AudioEngine.payloads(core, ""));

        // the answer names GSM first: frames go out as 33-byte GSM and come back as the decoded tone
        CallContext c = new CallContext(null, 1);
        c.remotePayloads = "3 0 101";
        AudioEngine e = new AudioEngine(core);
        e.payload = AudioEngine.choose(core, c);
        assertEquals(3, e.payload);
        e.gsmEncoder = new gsmnative(core);
        assertTrue(e.gsmEncoder.init(true));
        e.gsmDecoder = new SirenDecoder();
        byte[] gsm = new byte[33];
        byte[] pcm = new byte[320];
        double signal = 0, noise = 0;
        for (int f = 0; f < 10; f++) {
            assertEquals(33, e.encode(CallAudioTest.TONE, gsm, 0));
            assertEquals(320, e.decode(gsm, 0, 33, pcm));
            for (int i = 0; f > 2 && i < 160; i++) {
                int a = CallAudioTest.sample(CallAudioTest.TONE, i), b = CallAudioTest.sample(pcm, i);
                signal += (double) a * a;
                noise += (double) (a - b) * (a - b);
            }
        }
        assertTrue("snr " + signal / noise, signal / noise > 4);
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
