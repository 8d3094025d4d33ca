/*
 * When the watched view gains focus while Settings.settingValue is null or empty, this forces the
 * dialog window's soft keyboard to be shown. Gaining focus with an existing value leaves the input
 * mode unchanged.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class FocusSoftInputListener implements View.OnFocusChangeListener {
	final Settings settings;

	private final AlertDialog dialog;

	FocusSoftInputListener(Settings settings, AlertDialog dialog) {
		this.settings = settings;
		this.dialog = dialog;
	}

	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus
				&& (settings.settingValue == null || settings.settingValue
						.length() <= 0))
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
