/*
 * Makes the first of six checkboxes exclude all the others, and keeps the group from ending a
 * click with every box unchecked.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.CheckBox;

final class NoneOptionClickListener implements View.OnClickListener {
	final Settings settings;
	private final CheckBox firstBox;
	private final CheckBox secondBox;
	private final CheckBox thirdBox;
	private final CheckBox fourthBox;
	private final CheckBox fifthBox;
	private final CheckBox sixthBox;

	NoneOptionClickListener(Settings settings, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox, CheckBox sixthBox) {
		this.settings = settings;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		this.thirdBox = thirdBox;
		this.fourthBox = fourthBox;
		this.fifthBox = fifthBox;
		this.sixthBox = sixthBox;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 17 none");

		// Checking the first box unchecks boxes two to six, a wider reset than the sibling
		// handlers, which clear only the second and third.
		if (firstBox.isChecked()) {
			secondBox.setChecked(false);
			thirdBox.setChecked(false);
			fourthBox.setChecked(false);
			fifthBox.setChecked(false);
			sixthBox.setChecked(false);
		}

		// With every box except the second off, the second is turned on as the fallback. A checked
		// first box fails this test, so the fallback only applies when the first box is off.
		if (!firstBox.isChecked() && !thirdBox.isChecked() && !fourthBox.isChecked() && !fifthBox.isChecked() && !sixthBox.isChecked())
			secondBox.setChecked(true);
	}
}
