/*
 * Handles the cancel button of the call access number dialog. It cancels the dialog and writes an
 * event log line, leaving the stored number untouched.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CallAccessCancelListener implements DialogInterface.OnClickListener {
    final Phone phone;

    CallAccessCancelListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, phone CallAccessNumber cancel onclick");
    }
}
