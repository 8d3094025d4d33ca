/*
 * Decline button handler for the rating dialog: it stores the same wasrated=true flag as the
 * rate-now button, then closes the dialog and logs the choice.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class RateAppNoClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	
	RateAppNoClickListener(AppHelper owner, final AlertDialog dialog)
	{
		this.owner = owner;
		
		this.dialog = dialog;

	}

	public final void onClick(View v) {

		AppHelper.getInstance().putSetting("wasrated", "true");
				
		dialog.cancel();
		AppHelper.getInstance().log(5,"EVENT, CommonGUI RateApp no onclick");
	
	}

}
