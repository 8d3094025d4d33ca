/*
 * Provides one audio focus backend for the whole process, created on the first getInstance call
 * and reused after that: a MediaButtonFocusHandler on API level 8 or higher, otherwise a
 * SimpleFocusHandler.
 */
package com.lanmelio.mizudroid.sipstack;

import android.media.AudioManager;

public abstract class AudioBackend {
	  private static AudioBackend instance;

	  public static AudioBackend getInstance() {
	    if (instance == null) {
	      instance = (SipSettings.getApiLevel()>=8) ? new MediaButtonFocusHandler() : new SimpleFocusHandler();
	    }
	    return instance;
	  }

	  protected AudioBackend() {
	  }

	  public abstract void setAudioManager(AudioManager manager);

	  public abstract void requestFocus(int audioMode);

	  public abstract void releaseFocus();
	
}
