/*
 * Watches the dialed number field. Only onTextChanged acts; the other two callbacks are empty.
 */
package com.dravetor.GUI;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class NumberTextWatcher implements TextWatcher {
    final Phone phone;

    NumberTextWatcher(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Non-blank text makes the field focusable, focuses it and shows its cursor. Blank or
        // whitespace-only text hides the cursor.
        if(text != null && text.toString() != null && text.toString().trim().length() > 0) {
            this.phone.numberInput.setFocusable(true);
            this.phone.numberInput.requestFocus();
            this.phone.numberInput.setCursorVisible(true);
            // Rating lookups run only when SipSettings.lookupMode is above zero and
            // AppSettings.ratingUri is longer than three characters.
            if(SipSettings.lookupMode > 0 && AppSettings.ratingUri.length() > 3) {
                String number = text.toString().trim();
                // The trimmed length must lie within the inclusive lookup bounds. With bounds 3
                // and 15, "12" blanks the rating while "123" sends a "Call" request.
                if(number.length() >= SipSettings.minLookupLength && number.length() <= SipSettings.maxLookupLength) {
                    AppHelper.getInstance().sendRequest(AppSettings.ratingUri, "", number, "", "", "Call");
                } else {
                    this.phone.ratingView.setText(" ");
                }
            }
        } else {
            this.phone.numberInput.setCursorVisible(false);
            if(SipSettings.lookupMode > 0 && AppSettings.ratingUri.length() > 3) {
                this.phone.ratingView.setText(" ");
            }

        }
    }
}
