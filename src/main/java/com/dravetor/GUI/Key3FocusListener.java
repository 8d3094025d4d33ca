/*
 * Swaps the 3 key's image between its selected and plain drawable as focus arrives or leaves, so
 * the focused dial pad key stands out.
 */
package com.dravetor.GUI;

import android.view.View;

final class Key3FocusListener implements View.OnFocusChangeListener {
    final Phone phone;

    Key3FocusListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            this.phone.digitButton3.setImageResource(R.drawable.btn_3_txt_selected);
        } else {
            this.phone.digitButton3.setImageResource(R.drawable.btn_3_txt);
        }

    }
}
