/*
 * Rate-now button handler that opens the app's store page, marks the app as rated and closes the
 * dialog.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateAppClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final Activity activity;
	private final AlertDialog dialog;
	
	RateAppClickListener(AppHelper owner, final Activity activity, final AlertDialog dialog)
	{
		this.owner = owner;
		
		this.activity = activity;
		this.dialog = dialog;

	}

	public final void onClick(View v) {
		try {
			
			String packagename	= activity.getPackageName();
			// A package name shorter than two characters is logged as an error, and the dialog
			// stays open.
			if (packagename!=null && packagename.length()>=2)
			{
				final Uri marketoruri = Uri.parse("market://details?id=" + packagename);  
				final Intent intent = new Intent(Intent.ACTION_VIEW, marketoruri);
				
				try { 
					// The market: scheme is tried first; if starting it throws, for example when
					// no store app handles it, the web page for the same id opens instead.
					activity.startActivity(intent);
				} catch (Throwable th) { 
					AppHelper.getInstance().log(2,"CommonGUI RateApp can't start PlayStore application",th);
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
				}

				// wasrated is set only after one of the two starts succeeds; if the fallback also
				// throws, this step is skipped and the outer catch logs the error.
				AppHelper.getInstance().putSetting("wasrated", "true");
				
				dialog.cancel();
				AppHelper.getInstance().log(5,"EVENT, CommonGUI RateApp ratenow onclick");
			
			}	else {
					AppHelper.getInstance().log(2,"ERROR, CommonGUI RateApp can't get packgae name");
			}
		} catch (Throwable th) { AppHelper.getInstance().log(2,"CommonGUI RateApp onclick",th); }
			
	}

}
