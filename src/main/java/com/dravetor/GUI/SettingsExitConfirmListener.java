/*
 * Exit choice of the exit alert: marks Settings as closing, sets PhoneService.exitRequested and
 * finishes the activity, without the cleanUp call the menu discard path makes.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class SettingsExitConfirmListener implements DialogInterface.OnClickListener {
    final Settings settings;

    SettingsExitConfirmListener(final Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        AppHelper.getInstance().log(5, "EVENT, settings OnExitAlert exit");
        settings.closing = true;
        PhoneService.exitRequested = true;
        settings.finish();
    }
}
