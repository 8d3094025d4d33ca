/*
 * Dialog button handler that cancels the dialog, then logs the event at level 5.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ClearHistoryCancelListener implements DialogInterface.OnClickListener {
	final Chat chat;
	
	ClearHistoryCancelListener(Chat chat) { this.chat = chat; }

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		AppHelper.getInstance().log(5, "EVENT, chat ClearHistoryAlert cancel onclick");
	}
}
