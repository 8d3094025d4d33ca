/*
 * Remove button for the contact editor's phone field 5. It empties the field, hides its row with
 * GONE so the row takes no space, sets its flag label to "delete", then logs.
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveField5Listener implements View.OnClickListener {

	final AddEditContact contact;
	
	RemoveField5Listener(AddEditContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void onClick(View v) {
		contact.phoneField5.setText("");
		contact.phoneLayout5.setVisibility(View.GONE);
		contact.phoneFlagLabel5.setText("delete");
		AppHelper.getInstance().logEvent(5, "EVENT, addeditcontact onCreate remove 5 onclick");
	}
}
