/*
 * Handler that turns logging on. It closes the dialog, sets the layouts to the reverse of the
 * log-off state, stores log=true with a level of at least 5, and records when logging was enabled.
 * It then refreshes the Settings screen if that screen is live. When started from the TabWidget
 * activity, it also reconnects the phone.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class EnableLogClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	private final LinearLayout firstLayout;
	private final LinearLayout secondLayout;
	private final LinearLayout thirdLayout;
	private final LinearLayout fourthLayout;
	private final Activity activity;
	
	EnableLogClickListener(AppHelper owner, final AlertDialog dialog, final LinearLayout firstLayout, final LinearLayout secondLayout, final LinearLayout thirdLayout, final LinearLayout fourthLayout, final Activity activity)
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
		dialog.dismiss();
		firstLayout.setVisibility(View.GONE);
		secondLayout.setVisibility(View.VISIBLE);
		thirdLayout.setVisibility(View.VISIBLE);
		fourthLayout.setVisibility(View.VISIBLE);

		// The level starts at 5, so a missing or non-numeric loglevel setting, which makes
		// parseInt throw, still gives level 5.
		int loglevel = 5;
		try
		{
			loglevel = Integer.parseInt(AppHelper.getInstance().getSetting("loglevel"));
		}
		catch(Throwable th1) { }
	
		// Levels below 5 are raised to 5: a stored 1 becomes 5, while a stored 7 stays 7.
		if (loglevel<5) loglevel = 5;	

		AppHelper.getInstance().putSetting("log", "true");
		AppHelper.getInstance().putSetting("loglevel", Integer.toString(loglevel));
		
		AppHelper.logLevel = loglevel;

		
		AppHelper.getInstance().putSetting("loglastusage", Long.toString(SipSettings.now()));

		
		if (Settings.instance!=null && PhoneService.serviceRunning) Settings.instance.refresh(0);

		
		String classname = activity.getClass().getSimpleName();
		// The class is matched by its simple name, and the reconnect also needs a live Phone
		// instance.
		if (classname!=null && classname.equals("TabWidget") && Phone.instance != null) {
			Phone.instance.reconnect();
		}


	}

}
