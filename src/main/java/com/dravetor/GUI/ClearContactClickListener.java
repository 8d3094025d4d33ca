/*
 * Clears and hides the ninth phone row of the contact editor on click, and sets that row's flag
 * label to "delete" rather than only leaving its text empty.
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;

final class ClearContactClickListener implements View.OnClickListener {
    private final AddEditContact caller;

    ClearContactClickListener(AddEditContact caller) { this.caller = caller; }

    @Override
    public void onClick(View v) {
        caller.phoneField9.setText("");
        caller.phoneLayout9.setVisibility(View.GONE);
        caller.phoneFlagLabel9.setText("delete");
        AppHelper.getInstance().log(Log.WARN, "EVENT, addeditcontact onCreate remove 9 onclick");
    }
}
