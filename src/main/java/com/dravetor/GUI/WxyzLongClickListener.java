/*
 * A long press sets phone.spareFlagD and opens a character picker for "wxyzWXYZ". Returning true
 * consumes the press.
 */
package com.dravetor.GUI;

import android.view.View;

final class WxyzLongClickListener implements View.OnLongClickListener {
    final Phone phone;

    WxyzLongClickListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.phone.spareFlagD = true;
        this.phone.showCharacterPicker("wxyzWXYZ");
        return true;
    }
}
