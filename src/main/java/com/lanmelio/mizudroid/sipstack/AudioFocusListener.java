/*
 * Receives Android audio focus change callbacks for a MediaButtonFocusHandler and writes a level-5
 * log entry for each change without inspecting the focus value.
 */
package com.lanmelio.mizudroid.sipstack;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener{
	   final MediaButtonFocusHandler owner;
	   AudioFocusListener(MediaButtonFocusHandler owner) {
		    this.owner = owner;
		  }

		  @Override
		  public final void onAudioFocusChange(int focusChange) {
		    SipSettings.getInstance().log(5, "EVENT, Focus changed");
		  }
}
