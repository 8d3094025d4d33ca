/*
 * Focus handler for the conference number field.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

final class ConferenceFocusListener implements View.OnFocusChangeListener {

	final Call call;
	private final EditText editText;
	private final AlertDialog dialog;
	
	ConferenceFocusListener(Call call, EditText et, AlertDialog d) {
		this.call = call;
		this.editText = et;
		this.dialog = d;
	}
	
	@Override
    public final void onFocusChange(View v, boolean hasFocus) 
    {
    	// When the field gains focus while empty, the dialog window is told to keep the soft
    	// keyboard visible. Text made only of spaces counts as empty after trim. A prefilled
    	// number such as "123" leaves the keyboard mode unchanged.
    	if (hasFocus==true) {
			if (editText.getText()==null || editText.getText().toString().trim().length()<=0) dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

}
