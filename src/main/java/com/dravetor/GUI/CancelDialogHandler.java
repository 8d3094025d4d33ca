/*
 * Dialog button handler that cancels the clicked dialog and does nothing else, just as
 * CancelClickListener does.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CancelDialogHandler implements DialogInterface.OnClickListener {

	final AppHelper owner;

	CancelDialogHandler(AppHelper owner)
	{
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which){
		dialog.cancel();
	}


};
