/*
 * Remind-later button handler that stores the current timestamp as lastratedate, then cancels the
 * dialog and logs the choice; unlike the other two buttons, it leaves wasrated unchanged.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class RateAppRemindClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	
	RateAppRemindClickListener(AppHelper owner, final AlertDialog dialog)
	{
		this.owner = owner;
		
		this.dialog = dialog;

	}

	public final void onClick(View v) {
	
   	    AppHelper.getInstance().putSetting("lastratedate", Long.toString(AppHelper.getTimestamp()));
			
		dialog.cancel();
		AppHelper.getInstance().log(5,"EVENT, CommonGUI RateApp remind onclick");
	
	}

}
