/*
 * Click handler that reads the data_call_1 text view inside the clicked view, trims its text and
 * passes it to ContactDetails.handleCallbackClick.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.TextView;

final class ContactDetailsCall1Listener implements View.OnClickListener {

    final ContactDetails details;

    ContactDetailsCall1Listener(final ContactDetails details) {
        this.details = details;
    }

    public final void onClick(View view) {
        details.handleCallbackClick((((TextView) view.findViewById(R.id.data_call_1)).getText().toString().trim()));
    }

}
