/*
 * Remove button for the contact editor's phone field 4. It empties the field, hides its row with
 * GONE so the row takes no space, sets its flag label to "delete", then logs.
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveField4Listener implements View.OnClickListener {

	final AddEditContact contact;
	
	RemoveField4Listener(AddEditContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void onClick(View v) {
		contact.phoneField4.setText("");
		contact.phoneLayout4.setVisibility(View.GONE);
		contact.phoneFlagLabel4.setText("delete");
		AppHelper.getInstance().logEvent(5, "EVENT, addeditcontact onCreate remove 4 onclick");
	}
}
