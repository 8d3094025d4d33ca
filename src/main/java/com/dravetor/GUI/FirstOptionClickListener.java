package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Handles a click on the dialog's first option and closes the dialog.
 */
final class FirstOptionClickListener implements View.OnClickListener {

    /**
     * The reference to the outer object.
     */
    final AppHelper commonGui;

    private final Activity activity;
    private final AlertDialog dialog;

    FirstOptionClickListener(AppHelper commonGui, Activity activity, AlertDialog dialog) {
        this.commonGui = commonGui;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The option is handled before the dialog is cancelled; cancelling also fires any cancel
        // listener the dialog has.
        commonGui.onFirstDialogOption(activity);
        dialog.cancel();
    }
}
