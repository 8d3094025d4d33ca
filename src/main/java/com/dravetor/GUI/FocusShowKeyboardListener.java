/*
 * Sets the dialog window to keep the soft keyboard visible each time the watched view gains focus,
 * whatever the pending setting value is. Losing focus changes nothing.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class FocusShowKeyboardListener implements View.OnFocusChangeListener {
    private final AlertDialog dialog;
    private final Settings settings;

    FocusShowKeyboardListener(Settings settings, AlertDialog dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
