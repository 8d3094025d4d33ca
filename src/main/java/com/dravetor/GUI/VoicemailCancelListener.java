/*
 * Handles the voicemail number dialog's cancel button. It cancels the dialog and logs the event,
 * and saves nothing.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class VoicemailCancelListener implements DialogInterface.OnClickListener {
    final Phone phone;

    VoicemailCancelListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, phone SetVoceMailNumber cancel onclick");
    }
}
