package app.audio.dsp;

import org.xiph.speex.Bits;

public class InputBuffer extends Bits {
    public void write(byte[] buf, int len) {
        read_from(buf, 0, len);
    }

    public void reset() {
        init();
    }
}
