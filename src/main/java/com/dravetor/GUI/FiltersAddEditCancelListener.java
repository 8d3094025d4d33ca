/*
 * Cancel button of the add/edit filter dialog: cancels the dialog and logs the event, leaving the
 * filter arrays untouched.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class FiltersAddEditCancelListener implements DialogInterface.OnClickListener {
	final Filters filters;

	FiltersAddEditCancelListener(final Filters filters) {
		this.filters = filters;
	}

	public final void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
		AppHelper.getInstance().log(5,"EVENT, filters AddEditFilter cancel onclick");
	}      		
}
