package com.dravetor.GUI;

import android.view.View;
import android.widget.CheckBox;

/**
 * Click handler for a group of six boxes. Checking the first box clears only the second and third.
 */
final class SoftOptionClickListener implements View.OnClickListener {
	final Settings settings;

	private final CheckBox firstBox;
	private final CheckBox secondBox;
	private final CheckBox thirdBox;
	private final CheckBox fourthBox;
	private final CheckBox fifthBox;
	private final CheckBox sixthBox;

	SoftOptionClickListener(Settings settings, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox, CheckBox sixthBox) {
		this.settings = settings;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		this.thirdBox = thirdBox;
		this.fourthBox = fourthBox;
		this.fifthBox = fifthBox;
		this.sixthBox = sixthBox;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 18 soft");

		if (firstBox.isChecked()) {
			secondBox.setChecked(false);
			thirdBox.setChecked(false);
		}

		// When none of the other five is checked, the second box is rechecked so the group is
		// never empty.
		if (!thirdBox.isChecked() && !firstBox.isChecked() && !fourthBox.isChecked()&& !fifthBox.isChecked() && !sixthBox.isChecked())
			secondBox.setChecked(true);
	}
}
