/*
 * Confirm handler for clearing one conversation. It deletes the stored history for contactKey,
 * empties the static Chat.messageRows, and finishes the chat screen.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ClearHistoryOkListener implements DialogInterface.OnClickListener {
	final Chat chat;
	private final String contactKey;
	
	ClearHistoryOkListener(Chat chat, String contactKey) {
		this.chat = chat;
		this.contactKey = contactKey;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		AppHelper.getInstance().log(5, "EVENT, chat ClearHistoryAlert ok onclick");
		AppHelper.deleteHistory(contactKey);
		// messageRows is static, so it is cleared here before the activity closes.
		Chat.messageRows.clear();
		chat.finish();
	}
}
