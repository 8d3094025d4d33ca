/*
 * Confirm handler for clearing all history. It deletes the history behind every entry in the
 * static ChatInboxList.historyFiles list, then rebuilds the inbox.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ClearAllHistoryOkListener implements DialogInterface.OnClickListener {
	final ChatInboxList chatInboxList;

	ClearAllHistoryOkListener(ChatInboxList chatInboxList) { this.chatInboxList = chatInboxList; }
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		AppHelper.getInstance().log(5, "EVENT, smsinboxlist ClearAllHistory ok onclick");
		// Each entry is cast to String and passed to deleteHistory as its key.
		for (int i = 0; i < ChatInboxList.historyFiles.size(); i++) {
			AppHelper.deleteHistory((String) ChatInboxList.historyFiles.get(i));
		}
		// The refresh runs after every deletion, so the list it rebuilds reflects the cleared
		// history.
		chatInboxList.refreshList();
	}
}
