/*
 * Cancel button of the delete-contact confirmation: cancels the dialog, then logs the event,
 * leaving the contact list unchanged.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ContactsListDeleteCancelListener implements DialogInterface.OnClickListener {
	final ContactsList list;

	ContactsListDeleteCancelListener(final ContactsList contactsList) {
		this.list = contactsList;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		AppHelper.getInstance().log(5,"EVENT, contactlist DeleteContactAlert cancel onclick");
	}
}
