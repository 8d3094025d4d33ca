/*
 * Logs the cancel choice of the exit alert and cancels that dialog, leaving Settings and
 * PhoneService state unchanged; the Settings argument is ignored.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class SettingsExitCancelListener implements DialogInterface.OnClickListener {
    
    SettingsExitCancelListener(final Settings settings) {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        AppHelper.getInstance().log(5, "EVENT, settings OnExitAlert cancel");
        dialogInterface.cancel();
    }
}
