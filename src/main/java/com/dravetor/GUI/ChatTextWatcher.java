/*
 * Keeps Chat's charCountView showing the length of the typed text; of the three TextWatcher
 * callbacks, only onTextChanged does any work.
 */
package com.dravetor.GUI;

import android.text.Editable;
import android.text.TextWatcher;

final class ChatTextWatcher implements TextWatcher {
	final Chat chat;
	
	ChatTextWatcher(Chat chat) { this.chat = chat; }

	@Override
	public final void afterTextChanged(Editable s) { }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if(s != null) {
			// Whitespace is trimmed at both ends before counting, so "  hi " is shown as 2.
			int count2 = s.toString().trim().length();
			if(count2 >= 0) {
				chat.charCountView.setText(Integer.toString(count2));
			}
		}
	}
}
