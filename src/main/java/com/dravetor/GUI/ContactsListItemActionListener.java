/*
 * Handles a choice in a contact's action menu by comparing the chosen label with the edit and
 * delete strings, then opening the editor or the delete confirmation.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ContactsListItemActionListener implements DialogInterface.OnClickListener {
	final ContactsListItemLongClickListener parent;
	final private CharSequence str[];
	final private String contactId;
	final private String name;

	ContactsListItemActionListener(final ContactsListItemLongClickListener parent,
			final CharSequence str[], final String contactId, final String name) {
		this.parent = parent;
		this.str = str;
		this.contactId = contactId;
		this.name = name;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Matching is by label text, so str must hold these same resource strings; any other label
		// does nothing.
		if (str[which].toString().equals(
				parent.list.getResources().getString(R.string.menu_edit_contact))) {
			parent.list.showEditContact(contactId, name);
		} else if (str[which].toString().equals(
				parent.list.getResources().getString(R.string.menu_delete_contact))) {
			parent.list.showDeleteConfirm(contactId);
		}
	}
}
