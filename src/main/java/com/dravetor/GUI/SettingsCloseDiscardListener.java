/*
 * On the discard button, sets the PhoneService shutdown flag, discards pending changes through
 * Settings, marks the service stopped and finishes the Settings activity, in that order.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class SettingsCloseDiscardListener implements DialogInterface.OnClickListener {
	final Settings settings;

	SettingsCloseDiscardListener(Settings settings) {
		this.settings = settings;
	}

	/** Callback called when "discard" button is clicked */
	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getHelper().log(5, "EVENT, settings OnSettingsCloseAlert discard");
	
		PhoneService.shutdownRequested = true;
		settings.discardChanges();
		PhoneService.serviceStopped=true;
		settings.finish();		
	}
}
