/*
 * Focus handler that only flips a local focused flag on request and release; it stores the
 * AudioManager but makes no platform calls.
 */
package com.lanmelio.mizudroid.sipstack;

import android.media.AudioManager;

public final class SimpleFocusHandler extends AudioBackend 
{
	private boolean focused = false;
	private boolean focusHeld = false;
	private AudioManager audioManager;

	public SimpleFocusHandler() 
	{
	}

	@Override
	public void releaseFocus() 
	{
		if (focused) 
		{
			focused = false;

		}
	}


	@Override
	public void requestFocus(int hint) 
	{
		if (!focused) {
			focused = true;
		}
	}

	@Override
	public void setAudioManager(AudioManager audioManager2) 
	{
		audioManager = audioManager2;
	}


}
