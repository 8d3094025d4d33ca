/*
 * Turns a tapped list index into a presence value, shows it on the TabWidget, stores it as
 * "presencestatus", calls AppHelper.updatePresence and dismisses the dialog.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class PresenceStatusListener implements DialogInterface.OnClickListener {
    final TabWidget tabWidget;
    private final String[] statusValues;

    PresenceStatusListener(final TabWidget tabWidget, final String[] statusValues) {
        this.tabWidget = tabWidget;
        this.statusValues = statusValues;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // n is the tapped item's index and must fall within statusValues; tapping the third item
        // uses statusValues[2].
        tabWidget.setSelectedPresence(this.statusValues[n]);
        AppHelper.getInstance().setSetting("presencestatus", this.statusValues[n]);
        AppHelper.getInstance().updatePresence();
        dialogInterface.dismiss();
    }
}
