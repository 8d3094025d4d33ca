/*
 * A long press sets phone.spareFlagB and opens a character picker for "pqrsPQRS". Returning true
 * consumes the press.
 */
package com.dravetor.GUI;

import android.view.View;

final class PqrsLongClickListener implements View.OnLongClickListener {
    final Phone phone;

    PqrsLongClickListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.phone.spareFlagB = true;
        this.phone.showCharacterPicker("pqrsPQRS");
        return true;
    }
}
