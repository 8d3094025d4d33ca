package app.audio.dsp;

import java.io.StreamCorruptedException;

import org.xiph.speex.SbDecoder;

public class WidebandBackend extends SbDecoder implements Backend {
    public void startLowRate() {
        wbinit();
    }

    public void startHighRate() {
        uwbinit();
    }

    public void process(InputBuffer in, float[] out) throws StreamCorruptedException {
        decode(in, out);
    }

    public void processStereo(float[] data, int frameSize) {
        decodeStereo(data, frameSize);
    }

    public void setEnabled(boolean enhanced) {
        setPerceptualEnhancement(enhanced);
    }
}
