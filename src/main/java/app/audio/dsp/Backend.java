package app.audio.dsp;

import java.io.StreamCorruptedException;

public interface Backend {
    void process(InputBuffer in, float[] out) throws StreamCorruptedException;

    void processStereo(float[] data, int frameSize);

    void setEnabled(boolean enhanced);

    int getFrameSize();
}
