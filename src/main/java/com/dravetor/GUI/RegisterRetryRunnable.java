/*
 * Puts back TabWidget's saved register setting when register is now "0" and the saved value is
 * non-empty and not "0".
 */
package com.dravetor.GUI;

/** Restores the register setting after a re-register attempt. */
final class RegisterRetryRunnable implements Runnable {
	final ReConnectTask task;

	RegisterRetryRunnable(ReConnectTask task) { this.task = task; }

	@Override
	public void run() {
		if (AppHelper.getInstance().getSetting("register").equals("0")
				&& TabWidget.savedRegisterSetting != null
				&& TabWidget.savedRegisterSetting.length() > 0
				&& !TabWidget.savedRegisterSetting.equals("0")) {
			AppHelper.getInstance().setSetting("register", TabWidget.savedRegisterSetting);
			// Clearing it stops later runs from restoring it again.
			TabWidget.savedRegisterSetting = "";
		}
	}
}
