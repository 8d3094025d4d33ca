/*
 * Handles the OK button of the callback dialog by sending callback requests to
 * AppSettings.callbackUri through AppHelper.sendRequest. After trimming, the source number must be
 * at least two characters, and so must the destination when the URI holds a [BNUM] placeholder. A
 * shorter value shows a toast asking for it.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class CallbackOkListener implements DialogInterface.OnClickListener {
    final Phone phone;
    private final Activity activity;
    private final EditText destField;
    private final EditText sourceField;

    CallbackOkListener(Phone phone, EditText sourceField, Activity activity, EditText destField) {
        this.phone = phone;
        this.sourceField = sourceField;
        this.activity = activity;
        this.destField = destField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstance().log(5, "EVENT, phone Callback ok onclick");
        String source = this.sourceField.getText().toString().trim();
        // A source such as "5" fails this check and only the callback_src_label toast shows; "55"
        // passes.
        if(source != null && source.length() >= 2) {
            // When SipSettings.serverType is 10, a request with PhoneService.serviceNumber as
            // destination is sent first. The branches below can then send a second request after
            // it.
            if(SipSettings.serverType == 10) {
                AppHelper.getInstance().sendRequest(AppSettings.callbackUri, "", source, PhoneService.serviceNumber, "", "phone_callback");
            }

            // The callback URI needs a destination number when it contains [BNUM]
            if(AppSettings.callbackUri.indexOf("[BNUM]") > 0) {
                String destination = this.destField.getText().toString().trim();
                if(destination != null && destination.length() >= 2) {
                    AppHelper.getInstance().sendRequest(AppSettings.callbackUri, "", source, destination, "", "phone_callback");
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.callback_msg1), Toast.LENGTH_LONG).show();
                    // Only this branch stores the source as "last_callback_nr"; the branch without
                    // [BNUM] does not save it.
                    AppHelper.getInstance().saveSetting("last_callback_nr", source);
                } else {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.callback_dst_label), Toast.LENGTH_LONG).show();
                }
            } else {
                AppHelper.getInstance().sendRequest(AppSettings.callbackUri, "", source, "", "", "phone_callback");
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.callback_msg1), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.callback_src_label), Toast.LENGTH_LONG).show();
        }

    }
}
