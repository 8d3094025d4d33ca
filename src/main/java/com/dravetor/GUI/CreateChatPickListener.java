/*
 * Handler that closes the open chat and sends the user to the contacts tab to pick a recipient. If
 * the inbox is active, it is closed first.
 */
package com.dravetor.GUI;

import android.content.Intent;
import android.view.View;

final class CreateChatPickListener implements View.OnClickListener {
	final Chat chat;
	
	CreateChatPickListener(Chat chat) { this.chat = chat; }

	@Override
	public final void onClick(View v) {
		AppHelper.getInstance().log(5, "EVENT, chat CreateChatList pick onclick");
		if(PhoneService.chatInboxActive) {
			if(ChatInboxList.instance != null) {
				ChatInboxList.instance.closeInbox();
			}
		}
		chat.finish();
		// The pick flags are stored in static PhoneService fields before TabWidget is started with
		// the "tab" extra set to "contacts".
		PhoneService.pickingContact = true;
		PhoneService.pickAction = "chatsms";
		// The intent uses the static Chat.instance as its context, not the chat field.
		Intent pickIntent = new Intent(Chat.instance, TabWidget.class);
		pickIntent.putExtra("tab", "contacts");
		chat.startActivity(pickIntent);
	}
}
