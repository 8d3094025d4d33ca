/*
 * Remove button for the contact editor's phone field 6. It empties the field, hides its row with
 * GONE so the row takes no space, sets its flag label to "delete", then logs.
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveField6Listener implements View.OnClickListener {

	final AddEditContact contact;
	
	RemoveField6Listener(AddEditContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void onClick(View v) {
		contact.phoneField6.setText("");
		contact.phoneLayout6.setVisibility(View.GONE);
		contact.phoneFlagLabel6.setText("delete");
		AppHelper.getInstance().logEvent(5, "EVENT, addeditcontact onCreate remove 6 onclick");
	}
}
