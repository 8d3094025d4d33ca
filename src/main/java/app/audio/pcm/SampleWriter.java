package app.audio.pcm;

public final class SampleWriter {
    public static void writeSample(int sample, byte[] buf, int off) {
        buf[off] = (byte) (sample & 255);
        buf[off + 1] = (byte) (sample >> 8 & 255);
    }
}
