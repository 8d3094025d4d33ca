/*
 * Long-press handler that empties the contacts search field and returns true so the long press is
 * consumed.
 */
package com.dravetor.GUI;

import android.view.View;

final class ContactsListClearLongClickListener implements View.OnLongClickListener {
	final ContactsList list;

	ContactsListClearLongClickListener(final ContactsList list) {
		this.list = list;
	}

	public final boolean onLongClick(View view) {
		list.searchField.setText("");
		return true;
	}
}
