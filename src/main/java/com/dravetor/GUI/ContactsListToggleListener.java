/*
 * Contacts-only toggle: stores the button state in list.contactsOnly, hides the contacts panel
 * when on and shows it when off, then reloads with an empty search.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.ToggleButton;

final class ContactsListToggleListener implements View.OnClickListener {
	final ContactsList list;

	ContactsListToggleListener(final ContactsList list) {
		this.list = list;
	}

	public final void onClick(View view) {
	    list.contactsOnly = ((ToggleButton)view).isChecked();

	    AppHelper.getInstance().log(3,"EVENT, contactslist toggle contacts onclick");

	    if (list.contactsOnly) list.contactsPanel.setVisibility(View.GONE);
	    else list.contactsPanel.setVisibility(View.VISIBLE);

	    list.loadTask = new ContactsListLoadTask(list);
		list.loadTask.context = ContactsList.instance;
		list.loadTask.execute(new String[]{""}); //search empty on pressing the toggle
	}
}
