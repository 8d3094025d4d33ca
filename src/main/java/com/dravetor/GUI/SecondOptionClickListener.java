package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Handles a click on the dialog's second option and closes the dialog.
 */
final class SecondOptionClickListener implements View.OnClickListener {

    /**
     * The reference to the outer object.
     */
    final AppHelper commonGui;

    private final Activity activity;
    private final AlertDialog dialog;

    SecondOptionClickListener(AppHelper commonGui, Activity activity, AlertDialog dialog) {
        this.commonGui = commonGui;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The option is handled before the dialog is cancelled; cancelling also fires any cancel
        // listener the dialog has.
        commonGui.onSecondDialogOption(activity);
        dialog.cancel();
    }
}
