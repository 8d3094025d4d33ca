/*
 * First-order high-pass filter over doubles that keeps the previous input and output between
 * highpass calls, so each instance must follow a single signal.
 */
package com.lanmelio.mizudroid.sipstack;

final class BiquadFilter 
{
	double coeffA;
	double coeffB;
	double coeffC;
	double stateD;
	double stateE;
	
	final AEC echoCanceller;
	
	BiquadFilter(AEC echoCanceller)
	{
		this.echoCanceller = echoCanceller;
		// Pole is exp(-12566.37/sampleRate); coeffA and coeffB sum to zero, so a constant input
		// decays towards zero through the feedback term coeffC times stateE.
		double exp = Math.exp(-12566.370614359172/echoCanceller.sampleRate);
		coeffA = (1+exp)/2;
		coeffB = (-(1+exp))/2;
		coeffC = exp;
		stateD = 0;
		stateE = 0;
	}

	double highpass(double in)
	{
		double out = coeffA * in + coeffB * stateD + coeffC * stateE;
		stateD = in;
		stateE = out;
		return out;
	}

}
