/*
 * Dialog button handler that cancels the dialog and logs the event at level 5; the inbox reference
 * it holds is not touched.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ClearAllHistoryCancelListener implements DialogInterface.OnClickListener {
	final ChatInboxList chatInboxList;
	
	ClearAllHistoryCancelListener(ChatInboxList chatInboxList) { this.chatInboxList = chatInboxList; }

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		AppHelper.getInstance().log(5, "EVENT, smsinboxlist ClearAllHistory cancel onclick");
	}
}
