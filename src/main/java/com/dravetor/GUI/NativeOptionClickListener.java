package com.dravetor.GUI;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps a group of six checkboxes consistent whenever one of them is clicked, logging the click
 * first.
 */
final class NativeOptionClickListener implements View.OnClickListener {
	final Settings settings;

	private final CheckBox firstBox;
	private final CheckBox secondBox;
	private final CheckBox thirdBox;
	private final CheckBox fourthBox;
	private final CheckBox fifthBox;
	private final CheckBox sixthBox;

	NativeOptionClickListener(Settings settings, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox, CheckBox sixthBox) {
		this.settings = settings;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		this.thirdBox = thirdBox;
		this.fourthBox = fourthBox;
		this.fifthBox = fifthBox;
		this.sixthBox = sixthBox;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 19 native");

		// Turning on the first box turns off the second and third, so those cannot be combined
		// with it.
		if (firstBox.isChecked()) {
			secondBox.setChecked(false);
			thirdBox.setChecked(false);
		}

		// If every box except the second is off, the second is checked, so at least one box always
		// remains selected after the click.
		if (!thirdBox.isChecked() && !fourthBox.isChecked() && !firstBox.isChecked() && !fifthBox.isChecked() && !sixthBox.isChecked())
			secondBox.setChecked(true);
	}
}
