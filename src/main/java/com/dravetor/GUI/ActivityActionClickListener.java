/*
 * Dialog button handler that asks the shared AppHelper to close the given activity and then
 * cancels the dialog it belongs to.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

final class ActivityActionClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final Activity activity;
	private final AlertDialog dialog;
	
	ActivityActionClickListener(AppHelper owner, final Activity activity, final AlertDialog dialog)
	{
		this.owner = owner;
		
		this.activity = activity;
		
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		// closeApp runs before the cancel, so the dialog is still showing while the helper acts.
		owner.closeApp(activity);
		dialog.cancel();
	}

}
