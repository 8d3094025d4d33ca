package com.lanmelio.mizudroid.sipstack;

/**
 * Pairs an AEC with a double value that starts at 0.
 */
public final class AecState {
      final AEC aec;

      AecState(AEC aec) {
    	this.aec = aec;
        this.value = 0;
      }  
      double value;
 
      /** Removes DC: value follows the signal's mean slowly. */
      double highpass(double in) {
        value += (in - value) / 256;
        return in - value;
      }
}
