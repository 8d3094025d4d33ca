/*
 * View click handler that closes the dialog, logs the event and starts the LogViewer activity from
 * the given activity.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class OpenLogViewerClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	private final Activity activity;
	
	OpenLogViewerClickListener(AppHelper owner, final AlertDialog dialog, final Activity activity)
	{
		this.owner = owner;
		
		this.dialog = dialog;
		this.activity = activity;
	}

	public final void onClick(View v) {
		dialog.dismiss();
		
		AppHelper.getInstance().log(4,"EVENT, CommonGUI start LogWindow");
		
		// The intent names LogViewer directly, so it needs no intent resolution.
		Intent logwin = new Intent(activity,LogViewer.class);
		activity.startActivity(logwin);
		
	}

}
