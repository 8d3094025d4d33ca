package app.audio.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.Mediaench;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In Robolectric's sandbox, where the call tests load speex_jni too (a native library binds to one class loader). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AudioPipelineTest {
    private static double rms(byte[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i += 2) {
            short s = (short) ((pcm[i] & 255) | pcm[i + 1] << 8);
            sum += (double) s * s;
        }
        return Math.sqrt(sum / ((to - from) / 2));
    }

    @Test
    public void decodesAMediaenchSpeexStream() throws Exception {
        Mediaench speex = new Mediaench(null, 0, false);
        speex.loadLibrary();
        assertEquals(1, speex.speexInit(1, 16000, 320, 3, 0, 8, 0f, 0, 0));
        AudioPipeline pipeline = new AudioPipeline();
        assertTrue(pipeline.initialize(1, 320));

        int frames = 50;
        byte[] pcm = new byte[640 * frames];
        byte[] decoded = new byte[pcm.length];
        byte[] packet = new byte[200];
        byte[] out = new byte[640];
        int length = 0;
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < 320; i++) {
                int s = (int) (6000 * Math.sin((f * 320 + i) * 2 * Math.PI * 500 / 16000));
                pcm[f * 640 + 2 * i] = (byte) s;
                pcm[f * 640 + 2 * i + 1] = (byte) (s >> 8);
            }
            int n = speex.speexProcess(1, pcm, f * 640, packet, 0);
            assertTrue(n > 0);
            pipeline.feedInput(packet, n);
            int got = pipeline.readPcmBytes(out);
            System.arraycopy(out, 0, decoded, length, got);
            length += got;
        }
        speex.speexDestroy(1);

        assertEquals(pcm.length, length);
        // past the codec's start-up frames the level matches within 2 dB
        double ratio = rms(decoded, 6400, length) / rms(pcm, 6400, length);
        assertTrue("level ratio " + ratio, ratio > 0.8 && ratio < 1.25);
    }
}
