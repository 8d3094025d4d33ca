/*
 * Backspace button for the contacts search field: drops the last character of the trimmed text and
 * puts the cursor at the end.
 */
package com.dravetor.GUI;

import android.view.View;

final class ContactsListBackspaceListener implements View.OnClickListener {
	final ContactsList list;

	ContactsListBackspaceListener(final ContactsList list) {
		this.list = list;
	}

	public final void onClick(View view) {
		AppHelper.getInstance().log(5,"EVENT, contactlist onCreate backspace onclick");
		String str = list.searchField.getText().toString().trim();

		if (str.length()>0) {
			// Trimming comes first, so "ab " becomes "a", and an empty or blank field is left as
			// is.
			str = str.substring(0, str.length()-1);
			list.searchField.setText(str);
			list.searchField.setSelection(str.length());
		}
	}
}
