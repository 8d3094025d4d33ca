/*
 * When the watched view gains focus, sets the dialog window's soft input mode to 5. Losing focus
 * changes nothing, so the mode stays as set.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class SoftInputFocusListener implements View.OnFocusChangeListener {
    final Phone phone;
    private final AlertDialog dialog;

    SoftInputFocusListener(Phone phone, AlertDialog dialog) {
        this.phone = phone;
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            this.dialog.getWindow().setSoftInputMode(5);
        }

    }
}
