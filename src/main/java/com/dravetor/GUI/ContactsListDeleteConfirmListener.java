/*
 * OK button of the delete-contact confirmation: deletes the contact whose id was captured at
 * construction, then reloads the list with an empty search.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ContactsListDeleteConfirmListener implements DialogInterface.OnClickListener {
	final ContactsList list;
	final private String contactId;

	ContactsListDeleteConfirmListener(final ContactsList list, final String contactId) {
		this.list = list;
		this.contactId = contactId;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getInstance().log(5,"EVENT, contactlist DeleteContactAlert ok onclick");
		list.deleteContact(contactId);

		// A new task is built each time because an AsyncTask can be executed only once.
		list.loadTask = new ContactsListLoadTask(list);
		list.loadTask.context = ContactsList.instance;
		list.loadTask.execute(new String[]{""});
	}
}
