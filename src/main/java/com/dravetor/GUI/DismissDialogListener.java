/*
 * Dismisses the dialog whose button was clicked, whichever button it was; the TabWidget argument
 * is never used.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    
    DismissDialogListener(final TabWidget tabWidget) {
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
