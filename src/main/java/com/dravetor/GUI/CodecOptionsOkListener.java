/*
 * Turns the checked state of nine checkboxes into a comma-separated flag string and stores it in
 * the shared AppHelper.settings map under the pending setting name held in Settings. The Settings
 * object acts as a scratch buffer. settingName and valueB through valueE must already be filled
 * when OK fires, and all of them are cleared afterwards.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CodecOptionsOkListener implements DialogInterface.OnClickListener {
	final Settings settings;

	private final CheckBox firstBox;
	private final CheckBox secondBox;
	private final CheckBox thirdBox;
	private final CheckBox fourthBox;
	private final CheckBox fifthBox;
	private final CheckBox sixthBox;
	private final CheckBox seventhBox;
	private final CheckBox eighthBox;
	private final CheckBox ninthBox;

	CodecOptionsOkListener(Settings settings, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox, CheckBox sixthBox, CheckBox seventhBox, CheckBox eighthBox,
			CheckBox ninthBox) {
		this.settings = settings;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		this.thirdBox = thirdBox;
		this.fourthBox = fourthBox;
		this.fifthBox = fifthBox;
		this.sixthBox = sixthBox;
		this.seventhBox = seventhBox;
		this.eighthBox = eighthBox;
		this.ninthBox = ninthBox;
		
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 14 ok");

		// Starts from an empty string because the value is built by appending. Each box adds 1
		// when checked or 0 when not, in box order.
		settings.settingValue = "";
		if (firstBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (secondBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (thirdBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (fourthBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (fifthBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (sixthBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (seventhBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (eighthBox.isChecked()) {
			settings.settingValue += "1,";
		} else {
			settings.settingValue += "0,";
		}
		if (ninthBox.isChecked()) {
			// The ninth flag has no trailing comma, so the result always has nine digits and eight
			// commas. For example, with only the first and third boxes checked it is
			// 1,0,1,0,0,0,0,0,0.
			settings.settingValue += "1";
		} else {
			settings.settingValue += "0";
		}
		
		// The stored entry is what Settings.buildSettingValue makes of the new flag string and the
		// carried-over valueB, valueE, valueC and valueD. The argument order passes valueE before
		// valueC.
		AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
		// Resetting the shared pending fields after the put leaves Settings with no setting
		// selected for the next edit.
		settings.settingName = "";
		settings.settingValue = "";
		settings.valueB = "";
		settings.valueC = "";
		settings.valueD = "";
		settings.valueE = "";

	}
}
