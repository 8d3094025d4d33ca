/*
 * Clears the contact's index-0 SIP URI field, hides its layout row and sets its flag label to
 * "delete", then logs the click at level 5.
 */
package com.dravetor.GUI;

import android.view.View;

final class DeleteContactClickListener implements View.OnClickListener {
	final AddEditContact contact;

	DeleteContactClickListener(AddEditContact contact) {
		this.contact = contact;
	}

	public final void onClick(View v) {
		contact.sipuriField0.setText("");
		contact.sipuriLayout0.setVisibility(View.GONE);
		contact.sipuriFlagLabel0.setText("delete");
		AppHelper.getHelper().log(5, "EVENT, addeditcontact onCreate remove 10 onclick");
		
	}
}
