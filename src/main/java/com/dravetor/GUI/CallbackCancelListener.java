/*
 * Handles the callback dialog's cancel button. It cancels the dialog and logs the event, and sends
 * no callback request.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CallbackCancelListener implements DialogInterface.OnClickListener {
    final Phone phone;

    CallbackCancelListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, phone Callback cancel onclick");
    }
}
