/*
 * A long press sets phone.spareFlagC and opens a character picker for "tuvTUV". Returning true
 * consumes the press.
 */
package com.dravetor.GUI;

import android.view.View;

final class TuvLongClickListener implements View.OnLongClickListener {
    final Phone phone;

    TuvLongClickListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.phone.spareFlagC = true;
        this.phone.showCharacterPicker("tuvTUV");
        return true;
    }
}
