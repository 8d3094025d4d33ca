/*
 * Turns encoded input bytes into 16-bit little-endian PCM through a selectable backend. initialize
 * must run first: it picks the backend, reads its frame size and allocates the sample and PCM
 * arrays. Each feedInput call decodes one frame into the float samples and appends them, clamped
 * and rounded, to pcmBuffer. readPcmBytes then copies everything gathered so far out as bytes and
 * empties the queue, so feeds and reads are meant to alternate.
 */
package app.audio.dsp;

import java.io.StreamCorruptedException;

public final class AudioPipeline {
    private InputBuffer inputBuffer = new InputBuffer();

    private int bufferFrames = 0;
    private int frameSize;
    private int channels = 0;

    private float[] samples;
    private short[] pcmBuffer;
    private int pcmCount;

    private Backend backend;

    /**
     * A true isNull makes the backend get null input instead of the buffered bytes.
     */
    private void processFrame(boolean isNull) throws StreamCorruptedException {
        if (isNull)
            backend.process(null, samples);
        else
            backend.process(inputBuffer, samples);
        if (channels == 2)
            backend.processStereo(samples, frameSize);
        // clamp to the signed 16-bit range
        for (int i = 0; i < frameSize * channels; i++) {
            if (samples[i] > 32767.0f)
                samples[i] = 32767.0f;
            else if (samples[i] < -32768.0f)
                samples[i] = -32768.0f;
        }
        for (int i = 0; i < frameSize * channels; i++) {
            // Rounds half away from zero, since the short cast truncates: 2.6 becomes 3, and -2.6
            // becomes -3.1 and then -3.
            pcmBuffer[pcmCount++] = (samples[i] > 0.0f) ? (short) (samples[i] + 0.5) : (short) (samples[i] - 0.5);
        }
    }

    public final int readPcmBytes(byte[] buffer) {
        // With nothing queued this returns 0 and leaves buffer untouched; otherwise buffer must
        // hold at least pcmCount*2 bytes.
        if (pcmCount <= 0)
            return pcmCount;
        else
            // little-endian 16-bit samples
            for (int i = 0; i < pcmCount; i++) {
                buffer[i * 2 + 0] = (byte) (pcmBuffer[i] & 255);
                // The shift keeps the sign, and the mask cuts it back to one byte: -2 (0xFFFE) is
                // written as 0xFE then 0xFF.
                buffer[i * 2 + 1] = (byte) (pcmBuffer[i] >> 8 & 255);
            }
        int bytes = pcmCount * 2;
        // Resetting the count lets the next processed frame start at the front of pcmBuffer.
        pcmCount = 0;
        return bytes;
    }

    public final void feedInput(byte[] buffer, int num) throws StreamCorruptedException {
        if (buffer == null) {
            processFrame(true);
        } else {
            inputBuffer.write(buffer, num);
            processFrame(false);
        }
    }

    public final boolean initialize(int sfBackend, int numFrames) {
        // Codes 0, 1 and 2 each choose a backend and start it; any other code returns false and
        // changes no state.
        switch (sfBackend) {
            case 0:
                backend = new ReferenceBackend();
                ((ReferenceBackend) backend).start();
                break;
            case 1:
                backend = new WidebandBackend();
                ((WidebandBackend) backend).startLowRate();
                break;
            case 2:
                backend = new WidebandBackend();
                ((WidebandBackend) backend).startHighRate();
                break;
            default:
                return false;
        }
        backend.setEnabled(true);
        frameSize = backend.getFrameSize();
        bufferFrames = numFrames;
        // Output always starts as mono, so the stereo step in processFrame runs only if channels
        // is changed elsewhere.
        channels = 1;
        samples = new float[bufferFrames * channels * 2];
        pcmBuffer = new short[bufferFrames * channels * 2];
        pcmCount = 0;
        inputBuffer.reset();
        return true;
    }
}
