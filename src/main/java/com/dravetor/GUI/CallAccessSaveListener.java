/*
 * Handles the save-and-call button of the call access dialog, using the number that
 * CallAccessSpinnerListener stored in phone.callAccessNumber.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CallAccessSaveListener implements DialogInterface.OnClickListener {
    final Phone phone;

    CallAccessSaveListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstance().log(5, "EVENT, phone CallAccessNumber saveandcall onclick");
        // A null or empty number shows the err_msg_22 toast instead. Otherwise the number is saved
        // as "call_access" before the native call starts.
        if(this.phone.callAccessNumber != null && this.phone.callAccessNumber.length() > 0) {
            AppHelper.getInstance().saveSetting("call_access", this.phone.callAccessNumber);
            this.phone.initiateNativeCall(this.phone.callAccessNumber);
        } else {
            this.phone.showToast(this.phone.getResources().getString(R.string.err_msg_22));
        }

    }
}
