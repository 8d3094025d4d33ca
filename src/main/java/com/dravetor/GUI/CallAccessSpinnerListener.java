/*
 * Copies the spinner's chosen option into phone.callAccessNumber, which CallAccessSaveListener
 * later saves and dials. phone.callAccessSelecting records that the setup selection has passed.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.AdapterView;

final class CallAccessSpinnerListener implements AdapterView.OnItemSelectedListener {
    final Phone phone;
    /**
     * Option strings in spinner order. A position indexes this array directly, so the array must
     * match the spinner's items one for one.
     */
    private final String[] options;

    CallAccessSpinnerListener(Phone phone, String[] options) {
        this.phone = phone;
        this.options = options;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        AppHelper.getInstance().log(5, "EVENT, phone CallAccessNumber spinner onitemselected");
        // The first selection event comes from the spinner's initial setup and is skipped
        if(this.phone.callAccessSelecting) {
            this.phone.callAccessNumber = this.options[position];
        }

        this.phone.callAccessSelecting = true;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
