/*
 * Dialog button handler whose only action is to cancel the dialog it was clicked in.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	final AppHelper owner;
	
	CancelClickListener(AppHelper owner)
	{
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which){
		dialog.cancel();	
	}

}
