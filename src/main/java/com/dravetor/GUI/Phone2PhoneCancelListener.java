/*
 * Handles the phone-to-phone dialog's cancel button. It cancels the dialog and logs the event, and
 * sends no request.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class Phone2PhoneCancelListener implements DialogInterface.OnClickListener {
    final Phone phone;

    Phone2PhoneCancelListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, phone Phone2Phone cancel onclick");
    }
}
