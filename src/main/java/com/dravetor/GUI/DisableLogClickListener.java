/*
 * Handler that turns logging off. It closes the dialog, shows the first layout and hides the other
 * three, stores log=false and loglevel=1, and sets the in-memory level to match.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

final class DisableLogClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	private final LinearLayout firstLayout;
	private final LinearLayout secondLayout;
	private final LinearLayout thirdLayout;
	private final LinearLayout fourthLayout;
	
	DisableLogClickListener(AppHelper owner, final AlertDialog dialog, final LinearLayout firstLayout, final LinearLayout secondLayout, final LinearLayout thirdLayout, final LinearLayout fourthLayout)
	{
		this.owner = owner;
		
		this.dialog = dialog;
		this.firstLayout = firstLayout;
		this.secondLayout = secondLayout;
		this.thirdLayout = thirdLayout;
		this.fourthLayout = fourthLayout;
	}

	public final void onClick(View v) {
		dialog.dismiss();
		firstLayout.setVisibility(View.VISIBLE);
		secondLayout.setVisibility(View.GONE);
		thirdLayout.setVisibility(View.GONE);
		fourthLayout.setVisibility(View.GONE);
	
		AppHelper.getInstance().putSetting("log", "false");
		AppHelper.getInstance().putSetting("loglevel", "1");
		
		// Both the stored setting and the static field change, so code that reads
		// AppHelper.logLevel sees level 1 at once.
		AppHelper.logLevel = 1;
		
		// The Settings screen refreshes only while it exists and the phone service is running.
		if (Settings.instance!=null && PhoneService.serviceRunning) Settings.instance.refresh(0);
		
	}

}
