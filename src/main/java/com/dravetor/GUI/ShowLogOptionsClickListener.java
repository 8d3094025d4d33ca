/*
 * Handler that closes the dialog, puts the four layouts back in the log-off arrangement (first
 * shown, the rest hidden) and then asks AppHelper to reset the log view for the activity.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

final class ShowLogOptionsClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	private final LinearLayout firstLayout;
	private final LinearLayout secondLayout;
	private final LinearLayout thirdLayout;
	private final LinearLayout fourthLayout;
	private final Activity activity;
	
	ShowLogOptionsClickListener(AppHelper owner,final AlertDialog dialog, final LinearLayout firstLayout, final LinearLayout secondLayout, final LinearLayout thirdLayout, final LinearLayout fourthLayout, final Activity activity)
	{
		this.owner = owner;
		
		this.dialog = dialog;
		this.firstLayout = firstLayout;
		this.secondLayout = secondLayout;
		this.thirdLayout = thirdLayout;
		this.fourthLayout = fourthLayout;
		this.activity = activity;
	}

	public final void onClick(View v) {
		// The layout changes match DisableLogClickListener, but no log settings are written here,
		// so the stored log and loglevel values stay as they were.
		dialog.dismiss();
		firstLayout.setVisibility(View.VISIBLE);
		secondLayout.setVisibility(View.GONE);
		thirdLayout.setVisibility(View.GONE);
		fourthLayout.setVisibility(View.GONE);
	
		owner.resetLogView(activity);
		
		
		
	}

}
