/*
 * Remove button for the contact editor's phone field 1. It empties the field, hides its row with
 * GONE so the row takes no space, sets its flag label to "delete", then logs.
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveField1Listener implements View.OnClickListener {

	final AddEditContact contact;
	
	RemoveField1Listener(AddEditContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void onClick(View v) {
		contact.phoneField1.setText("");
		contact.phoneLayout1.setVisibility(View.GONE);
		contact.phoneFlagLabel1.setText("delete");
		AppHelper.getInstance().logEvent(5, "EVENT, addeditcontact onCreate remove 1 onclick");
	}
}
