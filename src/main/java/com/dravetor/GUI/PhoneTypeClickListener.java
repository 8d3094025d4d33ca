/*
 * Handles a choice in the contact editor's phone-type list. It writes the chosen type's string
 * resource onto the phone-type button, dismisses the editor's dialog, and rechecks whether the
 * contact can be saved.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.Button;

final class PhoneTypeClickListener implements DialogInterface.OnClickListener {

	private final Button button;
	final AddEditContact contact;
	
	PhoneTypeClickListener(AddEditContact contact, Button btn) {
		this.contact = contact;
		button = btn;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	   // Indexes 0 to 6 map in order to home, mobile, work, other, home fax, work fax and pager.
	   // For example, which = 4 sets the home fax string. Any other index matches no case, so the
	   // button keeps its text and the dialog stays open.
	   switch (which) {
	    case 0:
	    	button.setText(contact.getResources().getString(R.string.home));
	    	// This dismisses the editor's stored contact.dialog, not the dialog passed in, and it
	    	// does so before alertIfReadyToSave runs.
	    	contact.dialog.dismiss();
	    	contact.alertIfReadyToSave();
	        break;
	    case 1:
	    	button.setText(contact.getResources().getString(R.string.mobile));
	    	contact.dialog.dismiss();
	    	contact.alertIfReadyToSave();
	        break;
	    case 2:
	    	button.setText(contact.getResources().getString(R.string.work));
	    	contact.dialog.dismiss();
	    	contact.alertIfReadyToSave();
	        break;
	    case 3:
	    	button.setText(contact.getResources().getString(R.string.other));
	    	contact.dialog.dismiss();
	    	contact.alertIfReadyToSave();
	        break;
	    case 4:
	    	button.setText(contact.getResources().getString(R.string.fax_home));
	    	contact.dialog.dismiss();
	    	contact.alertIfReadyToSave();
	        break;
	    case 5:
	    	button.setText(contact.getResources().getString(R.string.fax_work));
	    	contact.dialog.dismiss();
	    	contact.alertIfReadyToSave();
	        break;
	    case 6:
	    	button.setText(contact.getResources().getString(R.string.pager));
	    	contact.dialog.dismiss();
	    	contact.alertIfReadyToSave();
	        break;
	    }
	}
}
