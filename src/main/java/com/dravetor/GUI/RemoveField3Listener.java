/*
 * Remove button for the contact editor's phone field 3. It empties the field, hides its row with
 * GONE so the row takes no space, sets its flag label to "delete", then logs.
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveField3Listener implements View.OnClickListener {

	final AddEditContact contact;
	
	RemoveField3Listener(AddEditContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void onClick(View v) {
		contact.phoneField3.setText("");
		contact.phoneLayout3.setVisibility(View.GONE);
		contact.phoneFlagLabel3.setText("delete");
		AppHelper.getInstance().logEvent(5, "EVENT, addeditcontact onCreate remove 3 onclick");
	}
}
