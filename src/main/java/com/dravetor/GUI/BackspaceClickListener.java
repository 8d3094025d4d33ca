/*
 * Removes the last character of the phone page's number field on each backspace click, vibrating
 * briefly first; errors are logged, not thrown.
 */
package com.dravetor.GUI;

import android.view.View;

/** onClick listener for the backspace button on the phone page. */
final class BackspaceClickListener implements View.OnClickListener {
	final Phone pg;

	BackspaceClickListener(Phone pg) { this.pg = pg; }

	@Override
	public void onClick(View v) {
		AppHelper.getInstance().log(5, "EVENT, phone StartDialpadPage backspace onclick");
		try {
			pg.vibrator.vibrate(50L);

			// The text is trimmed first, so " 12 " becomes "1"; empty input is left unchanged.
			String number = pg.numberInput.getText().toString().trim();
			if (number != null && number.length() > 0) {
				number = number.substring(0, number.length() - 1);
				pg.numberInput.setText("");
				pg.numberInput.append(number);
			}
		} catch (Throwable t) {
			AppHelper.getInstance().logError(2, "btn_backspaceferwstrt", t);
		}
	}
}
