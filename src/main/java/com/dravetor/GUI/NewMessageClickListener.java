/*
 * Click handler for the new-message button: it logs the event and starts the chat-or-SMS flow,
 * passing false as the send flag.
 */
package com.dravetor.GUI;

import android.view.View;

final class NewMessageClickListener implements View.OnClickListener {
	final ChatInboxList chatInboxList;
	
	NewMessageClickListener(ChatInboxList chatInboxList) { this.chatInboxList = chatInboxList; }

	@Override
	public final void onClick(View v) {
		AppHelper.getInstance().log(5, "EVENT, smsinboxlist onCreate newmessage onclick");
		chatInboxList.startChatOrSms(false);
	}
}
