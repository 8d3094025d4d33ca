/*
 * Dialog button handler that sets PhoneService.exitRequested and then finishes the activity, so
 * the flag is already set when the activity begins to finish.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitAppClickListener implements DialogInterface.OnClickListener {
	
	final AppHelper owner;
	
	private final Activity activity;
	
	ExitAppClickListener(AppHelper owner, final Activity activity)
	{
		this.owner = owner;
		
		this.activity = activity;

	}

	public final void onClick(DialogInterface dialog, int which) {
		
		PhoneService.exitRequested = true;
		activity.finish();

	}

}
