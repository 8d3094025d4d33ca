/*
 * Restarts the contacts load task with the trimmed search text whenever the search field changes.
 */
package com.dravetor.GUI;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactsListSearchWatcher implements TextWatcher {
	final ContactsList list;

	ContactsListSearchWatcher(final ContactsList list) {
		this.list = list;
	}

	public final void afterTextChanged(Editable editable) {}

	public final void beforeTextChanged(CharSequence charSequence, int start, int count,
			int after) {}

	public final void onTextChanged(CharSequence charSequence, int start, int before, int count)
	{
		String s = charSequence.toString().trim();

		// Runs on non-blank text or when characters were removed, so deleting back to empty still
		// loads with an empty term; typing only spaces into an empty field does not.
		if (s.length()>0 || before!=0) {
			PhoneService.contactsLoading = true;

			list.loadTask = new ContactsListLoadTask(list);
			list.loadTask.context = ContactsList.instance;
			list.loadTask.execute(new String[]{s});

		}
	}
}
