/*
 * Handles picking one of a contact's numbers from a dialog, acting on PhoneService.pickAction.
 * "chatsms" starts a chat, while "conference", "transfer" and "forwardcall" return the number to
 * the Call screen as a result and close the list. "filetransfer" opens FileTransfer with the
 * number as its destination. With no pick action set, the choice does nothing.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ContactsListPickNumberListener implements DialogInterface.OnClickListener {
	final ContactsList list;
	private final CharSequence[] str;
	private final String name;

	ContactsListPickNumberListener(final ContactsList contactsList, final CharSequence[] str, final String name) {
		this.list = contactsList;
		this.str = str;
		this.name = name;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getInstance().log(5,"EVENT, contactlist PickNumberFor onclick");

		if (PhoneService.pickAction!=null && PhoneService.pickAction.length()>0) {
			if (PhoneService.pickAction.equals("chatsms")) {
				// The label at the chosen index is used as the number itself.
				String number = str[which].toString();	        	        	
				list.startChatSms(name, number);
			}                				

			if (PhoneService.pickAction.equals("conference")){
				// Each of these actions puts the number under its own extra key:
				// conference_number, transfer_number or forward_number.
				Intent intent = new Intent(ContactsList.instance, Call.class);
				intent.putExtra("conference_number", str[which].toString());
				list.setResult(Activity.RESULT_OK, intent);
				list.finish();
			}

			if (PhoneService.pickAction.equals("transfer")){
				Intent intent = new Intent(ContactsList.instance, Call.class);
				intent.putExtra("transfer_number", str[which].toString());
				list.setResult(Activity.RESULT_OK, intent);
				list.finish();
			}

			if (PhoneService.pickAction.equals("forwardcall")){
				Intent intent = new Intent(ContactsList.instance, Call.class);
				intent.putExtra("forward_number", str[which].toString());
				list.setResult(Activity.RESULT_OK, intent);
				list.finish();
			}

			if (PhoneService.pickAction.equals("filetransfer"))
			{
				Intent intent = new Intent(ContactsList.instance, FileTransfer.class);										
				intent.putExtra("destination", str[which].toString());	        	        	
				list.startActivity(intent);
			}
		}
	}  
}
