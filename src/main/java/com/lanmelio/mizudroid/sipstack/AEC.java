package com.lanmelio.mizudroid.sipstack;

/**
 * Acoustic echo canceller: an NLMS filter over the last 100 ms of the far-end signal removes its
 * echo from the microphone. Both are freed of DC first (AecState); the adaptation uses the
 * 2 kHz high-passed (pre-whitened) far end and error (BiquadFilter). A Geigel detector holds the
 * adaptation while the near end talks.
 */
final class AEC {
    static final int TAPS = 800;
    static final double STEP = 0.7;

    double sampleRate;
    final AecState micDc = new AecState(this);
    final AecState refDc = new AecState(this);
    final BiquadFilter refWhite;
    final BiquadFilter errWhite;
    final double[] weights = new double[TAPS];
    final double[] ref = new double[2 * TAPS];
    final double[] refw = new double[2 * TAPS];
    int pos = TAPS;
    double refPower = TAPS * 1e3;
    int holdover = 0;

    AEC(double sampleRate) {
        this.sampleRate = sampleRate;
        refWhite = new BiquadFilter(this);
        errWhite = new BiquadFilter(this);
    }

    /** One microphone sample with the far-end sample played at the same time; the sample without the echo. */
    int process(int mic, int far) {
        double d = micDc.highpass(mic);
        double x = refDc.highpass(far);
        double xw = refWhite.highpass(x);
        pos--;
        ref[pos] = x;
        refw[pos] = xw;
        refPower += xw * xw - refw[pos + TAPS] * refw[pos + TAPS];
        double max = 0;
        for (int i = 0; i < TAPS; i++) max = Math.max(max, Math.abs(ref[pos + i]));
        // Geigel: a microphone louder than half the far end's peak is the near end talking
        if (Math.abs(d) >= 0.5 * max) holdover = (int) (sampleRate / 30);
        else if (holdover > 0) holdover--;
        double e = d;
        for (int i = 0; i < TAPS; i++) e -= weights[i] * ref[pos + i];
        double ew = errWhite.highpass(e);
        if (holdover <= 0 && refPower > 1e3) {
            double mu = STEP * ew / refPower;
            for (int i = 0; i < TAPS; i++) weights[i] += mu * refw[pos + i];
        }
        if (pos == 0) {
            System.arraycopy(ref, 0, ref, TAPS, TAPS);
            System.arraycopy(refw, 0, refw, TAPS, TAPS);
            pos = TAPS;
        }
        return (int) Math.max(-32768, Math.min(32767, Math.round(e)));
    }
}
