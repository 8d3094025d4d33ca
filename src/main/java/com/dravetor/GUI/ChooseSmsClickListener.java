/*
 * Click handler for the SMS choice in a chat-or-SMS dialog. It mirrors the chat choice but stores
 * "sms" in the inbox's chatAction before opening the chat activity.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class ChooseSmsClickListener implements View.OnClickListener {
	final ChatInboxList chatInboxList;
	private final String address;
	private final String name;
	private final boolean sendFlag;
	private final AlertDialog dialog;
	
	ChooseSmsClickListener(ChatInboxList chatInboxList, String address, String name,
			boolean sendFlag, AlertDialog dialog) {
		this.chatInboxList = chatInboxList;
		this.address = address;
		this.name = name;
		this.sendFlag = sendFlag;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		AppHelper.getInstance().log(5, "EVENT, smsinboxlist ChooseChatOrSms sms onclick");
		// This is set before startChatActivity, so the SMS mode is in place while the activity is
		// being started.
		chatInboxList.chatAction = "sms";
		chatInboxList.startChatActivity(address, name, sendFlag);
		dialog.cancel();
	}
}
