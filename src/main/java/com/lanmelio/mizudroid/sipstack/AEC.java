package com.lanmelio.mizudroid.sipstack;

/** Acoustic echo canceller; AecState and BiquadFilter are its parts and read its sample rate. */
final class AEC {
    double sampleRate;

    AEC(double sampleRate) {
        this.sampleRate = sampleRate;
    }
}
