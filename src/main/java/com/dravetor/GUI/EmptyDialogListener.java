/*
 * Dialog button listener that ignores both its click and its Settings argument, so pressing the
 * button only has the dialog's own effect.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
    EmptyDialogListener(Settings settings) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
