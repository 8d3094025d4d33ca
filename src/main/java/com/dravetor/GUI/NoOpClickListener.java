/*
 * Holds a Settings reference, but onClick ignores the dialog and the button index, so the button
 * has only the dialog's own effect.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
    private final Settings settings;

    NoOpClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
