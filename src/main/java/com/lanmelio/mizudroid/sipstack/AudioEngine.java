package com.lanmelio.mizudroid.sipstack;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Playout: 8 kHz mono 16-bit PCM frames to an AudioTrack on the voice-call stream. */
final class AudioEngine {
    static final int SAMPLE_RATE = 8000;

    final SipSettings core;
    CallContext session = null;
    private AudioTrack track = null;

    AudioEngine(SipSettings core) {
        this.core = core;
    }

    /**
     * Plays size bytes of data from offset. Invalid frames are not played. Returns whether the
     * frame reached the track.
     */
    boolean play(byte[] data, int size, boolean marked, boolean valid, String text, int offset) {
        if (!valid || data == null || size <= 0) return false;
        if (track == null) {
            int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
            track.play();
        }
        return track.write(data, offset, size) > 0;
    }
}
