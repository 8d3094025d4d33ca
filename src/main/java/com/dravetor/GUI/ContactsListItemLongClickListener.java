/*
 * Long-pressing a contact row opens a dialog titled with the row's name that offers edit and
 * delete, and hands the choice to ContactsListItemActionListener.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ContactsListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactsList list;

	ContactsListItemLongClickListener(final ContactsList list) {
		this.list = list;
	}

	public final boolean onItemLongClick(AdapterView adapterView, View view, int position,
			long id) {

		AppHelper.getInstance().log(5,"EVENT, contactlist onCreate listview onlongclick");
		try {
			String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(ContactsList.instance);
			builder.setTitle(name);

			final CharSequence[] str = {
					list.getResources().getString(R.string.menu_edit_contact),
					list.getResources().getString(R.string.menu_delete_contact) };

			// Entries hold the name, then "[ID_]", then the id; the id starts 5 characters after
			// the marker, e.g. "Ann[ID_]42" gives "42". The row position must match
			// ContactsList.contactEntries.
			String contactId = ContactsList.contactEntries.get(position).substring(ContactsList.contactEntries.get(position).indexOf("[ID_]")+5);

			builder.setItems(str, new ContactsListItemActionListener(this, str, contactId, name));

			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Throwable e){AppHelper.getInstance().log(2,"contactlist OnItemLongClickListener",e);}
		// Returns true even after a logged failure, so the long press is consumed in every case.
		return true;
	}
}
