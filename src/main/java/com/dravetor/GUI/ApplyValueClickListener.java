/*
 * Dialog button handler that stores the trimmed text of a field in SipSettings.valueText and
 * closes the dialog, or shows an error toast and keeps the dialog open when the field is empty.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class ApplyValueClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final EditText textField;
	private final Activity activity;
	private final AlertDialog dialog;
	
	ApplyValueClickListener(AppHelper owner, final EditText textField, final Activity activity, final AlertDialog dialog)
	{
		this.owner = owner;
		
		this.textField = textField;
		this.activity = activity;
		this.dialog = dialog;

	}

	public final void onClick(View v) {
		String text = textField.getText().toString().trim();
		if (text != null && text.length() > 0) {
			SipSettings.valueText = text;

			// The Settings screen is found by its simple class name, so only that screen reloads
			// to show the new value.
			String classname = activity.getClass().getSimpleName();
			if (classname != null && classname.equals("Settings") && Settings.instance != null) {
				Settings.instance.reload();
			}
			
			dialog.cancel();
		} else {
			// The toast uses whichever of Phone or Settings has a live instance, with Phone first;
			// if neither exists, no toast is shown.
			if (Phone.instance != null) {
				Toast toast = Toast.makeText(Phone.instance, activity.getResources().getString(R.string.err_msg_20), Toast.LENGTH_LONG); toast.show();
			} else if (Settings.instance != null) {
				Toast toast = Toast.makeText(Settings.instance, activity.getResources().getString(R.string.err_msg_20), Toast.LENGTH_LONG); toast.show();
			}
		}
	}

}
