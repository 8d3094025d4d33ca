/*
 * View click handler that cancels the AlertDialog given at construction; a click does nothing
 * else.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	
	DismissClickListener(AppHelper owner, final AlertDialog dialog)
	{
		this.owner = owner;
		
		this.dialog = dialog;

	}

	public final void onClick(View v) {
		dialog.cancel();
	}

}
