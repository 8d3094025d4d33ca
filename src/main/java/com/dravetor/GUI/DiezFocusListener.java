/*
 * Swaps the hash key's image between btn_diez_txt_selected and btn_diez_txt as the key gains or
 * loses focus, giving the dial pad a visible focus highlight.
 */
package com.dravetor.GUI;

import android.view.View;

final class DiezFocusListener implements View.OnFocusChangeListener {
    final Phone phone;

    DiezFocusListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            this.phone.hashButton.setImageResource(R.drawable.btn_diez_txt_selected);
        } else {
            this.phone.hashButton.setImageResource(R.drawable.btn_diez_txt);
        }

    }
}
