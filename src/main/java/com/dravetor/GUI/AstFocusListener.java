/*
 * Swaps the star key's image between its selected and plain drawable as the key gains or loses
 * focus, so the focused dial pad key stands out.
 */
package com.dravetor.GUI;

import android.view.View;

final class AstFocusListener implements View.OnFocusChangeListener {
    final Phone phone;

    AstFocusListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            this.phone.starButton.setImageResource(R.drawable.btn_ast_txt_selected);
        } else {
            this.phone.starButton.setImageResource(R.drawable.btn_ast_txt);
        }

    }
}
