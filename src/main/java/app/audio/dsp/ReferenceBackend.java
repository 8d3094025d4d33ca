package app.audio.dsp;

import java.io.StreamCorruptedException;

import org.xiph.speex.NbDecoder;

public class ReferenceBackend extends NbDecoder implements Backend {
    public void start() {
        nbinit();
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
