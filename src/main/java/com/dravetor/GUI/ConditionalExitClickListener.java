/*
 * Dialog button handler that cancels the dialog and also finishes the activity, but finishes it
 * only when the startOnBoot setting is the exact string "true".
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.content.DialogInterface;

final class ConditionalExitClickListener implements DialogInterface.OnClickListener {
	
	final AppHelper owner;
	
	private final Activity activity;
	
	ConditionalExitClickListener(AppHelper owner, final Activity activity)
	{
		this.owner = owner;
		
		this.activity = activity;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any other value, including "True" or "false", only closes the dialog.
		if (AppSettings.startOnBoot.equals("true")) {
			dialog.cancel();
			activity.finish();
		}
		else {
			dialog.cancel();
		}
	}

}
