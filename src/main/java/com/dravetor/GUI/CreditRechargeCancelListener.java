/*
 * Handles the credit recharge dialog's cancel button. It cancels the dialog and logs the event
 * without sending any recharge request.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CreditRechargeCancelListener implements DialogInterface.OnClickListener {
    final Phone phone;

    CreditRechargeCancelListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, phone CreditRecharge calcel onclick");
    }
}
