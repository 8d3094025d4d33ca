/*
 * On request, registers a media-button receiver and asks the platform AudioManager for transient
 * audio focus; on release, undoes both. setAudioManager must run first. The focused flag turns
 * repeated requests or releases into no-ops.
 */
package com.lanmelio.mizudroid.sipstack;

import android.content.ComponentName;
import android.media.AudioManager;

public final class MediaButtonFocusHandler extends AudioBackend 
{
	private ComponentName receiver;
	private boolean focused = false;
	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);

	private AudioManager audioManager;

	public MediaButtonFocusHandler() 
	{
	}

	@Override
	public void releaseFocus() 
	{
		// Exceptions from each platform call are swallowed; focused is cleared only if abandoning
		// focus did not throw, so a failed release can be retried.
		if (focused) 
		{
			try 
			{
				audioManager.unregisterMediaButtonEventReceiver(receiver);
			} catch (Exception e) { }

			try 
			{
				audioManager.abandonAudioFocus(focusListener);
				focused = false;
			} catch (Exception e) { }
		}
	}


	@Override
	public void requestFocus(int hint) 
	{
		SipSettings settings = SipSettings.getInstance();
		settings.log(5,"EVENT,Focus again "+focused);

		if (!focused) 
		{
			try 
			{
				audioManager.registerMediaButtonEventReceiver(receiver);
			} catch (Exception e) { }

			// Not guarded, so a failure here propagates and focused stays false.
			audioManager.requestAudioFocus(focusListener, hint,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			focused = true;
		}
	}

	@Override
	public void setAudioManager(AudioManager audioManager2) 
	{
		this.audioManager = audioManager2;
	}


}
