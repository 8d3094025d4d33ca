/*
 * Cancels the dialog whose button was pressed and logs the close at level 5; the TabWidget
 * argument is neither stored nor used.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ArtclHelpCloseListener implements DialogInterface.OnClickListener {
    ArtclHelpCloseListener(final TabWidget tabWidget) {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
        AppHelper.getInstance().log(5, "EVENT, tabs StartARTCLHelp close onClick");
    }
}
