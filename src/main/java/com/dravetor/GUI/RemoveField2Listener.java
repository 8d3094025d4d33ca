/*
 * Remove button for the contact editor's phone field 2. It empties the field, hides its row with
 * GONE so the row takes no space, sets its flag label to "delete", then logs.
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveField2Listener implements View.OnClickListener {

	final AddEditContact contact;
	
	RemoveField2Listener(AddEditContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void onClick(View v) {
		contact.phoneField2.setText("");
		contact.phoneLayout2.setVisibility(View.GONE);
		contact.phoneFlagLabel2.setText("delete");
		AppHelper.getInstance().logEvent(5, "EVENT, addeditcontact onCreate remove 2 onclick");
	}
}
