package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Handles a click on the dialog's third option and closes the dialog.
 */
final class ThirdOptionClickListener implements View.OnClickListener {

    /**
     * The reference to the outer object.
     */
    final AppHelper commonGui;

    private final Activity activity;
    private final AlertDialog dialog;

    ThirdOptionClickListener(AppHelper commonGui, Activity activity, AlertDialog dialog) {
        this.commonGui = commonGui;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The option is handled before the dialog is cancelled; cancelling also fires any cancel
        // listener the dialog has.
        commonGui.onThirdDialogOption(activity);
        dialog.cancel();
    }
}
