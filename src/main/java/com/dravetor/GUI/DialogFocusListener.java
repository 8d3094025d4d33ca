/*
 * Makes the dialog window keep the soft keyboard visible when the watched view gains focus, but
 * only while the pending setting value is null or empty. For example, focus with settingValue ""
 * shows the keyboard, while focus with "abc" changes nothing.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class DialogFocusListener implements View.OnFocusChangeListener {
    private final AlertDialog dialog;
    private final Settings settings;

    DialogFocusListener(Settings settings, AlertDialog dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && (settings.settingValue == null || settings.settingValue.length() <= 0))
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
