/*
 * Collects six checkboxes into a comma-separated list of the numbers -1 to 4, one per checked box.
 * It stores the list in AppHelper.settings under the pending setting name kept in Settings, then
 * clears those pending fields.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class JitterOptionsOkListener implements DialogInterface.OnClickListener {
	final Settings settings;

	private final CheckBox firstBox;
	private final CheckBox secondBox;
	private final CheckBox thirdBox;
	private final CheckBox fourthBox;
	private final CheckBox fifthBox;
	private final CheckBox sixthBox;

	JitterOptionsOkListener(Settings settings, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox, CheckBox sixthBox) {
		this.settings = settings;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		this.thirdBox = thirdBox;
		this.fourthBox = fourthBox;
		this.fifthBox = fifthBox;
		this.sixthBox = sixthBox;
		
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 15 ok");

		// Only checked boxes add to the value, each mapped to its own number: box one to -1, box
		// two to 0, and so on up to box six to 4.
		settings.settingValue = "";
		if (firstBox.isChecked()) {
			settings.settingValue += "-1,";
		} 
		if (secondBox.isChecked()) {
			settings.settingValue += "0,";
		}
		if (thirdBox.isChecked()) {
			settings.settingValue += "1,";
		} 
		if (fourthBox.isChecked()) {
			settings.settingValue += "2,";
		} 
		if (fifthBox.isChecked()) {
			settings.settingValue += "3,";
		} 
		if (sixthBox.isChecked()) {
			settings.settingValue += "4,";
		} 
		// strip the trailing comma
		if (settings.settingValue.length() > 0) {
			// For example, boxes two and four checked build "0,2,", which becomes "0,2". With no
			// box checked the value stays empty and the empty string is passed on.
			settings.settingValue = settings.settingValue.substring(0,settings.settingValue.length()-1);
		}
		
		// The built value replaces any entry under the pending name, and the pending fields are
		// then cleared for the next edit.
		AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
		settings.settingName = "";
		settings.settingValue = "";
		settings.valueB = "";
		settings.valueC = "";
		settings.valueD = "";
		settings.valueE = "";

	}
}
