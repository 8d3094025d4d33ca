/*
 * Starts a call from the dial pad through phone.callOnClick(false), then resets the rating line to
 * a single space so an old rating disappears.
 */
package com.dravetor.GUI;

import android.view.View;

final class CallButtonListener implements View.OnClickListener {
    final Phone phone;

    CallButtonListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(View view) {
        AppHelper.getInstance().log(5, "EVENT, phone StartDialpadPage call onclick");
        this.phone.callOnClick(false);
        this.phone.ratingView.setText(" ");
    }
}
