/*
 * Handles a pick from the menu built from AppHelper.kcMenuItems. Each entry there is a list
 * holding a label at index 0 and a page value at index 1.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

import java.util.List;

final class KcMenuListener implements DialogInterface.OnClickListener {
    final Phone phone;

    KcMenuListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstance().log(5, "EVENT, phone KCStartMorePage onclick");
        // A label equal to the kc_sign_out string closes the phone screen. Any other label opens
        // its page with openKcPage, passing the index 1 value and the label.
        if(((String)((List)AppHelper.kcMenuItems.get(which)).get(0)).equals(this.phone.getResources().getString(R.string.kc_sign_out))) {
            this.phone.finish();
        } else {
            AppHelper.getInstance();
            AppHelper.openKcPage(Phone.instance, (String)((List) AppHelper.kcMenuItems.get(which)).get(1), (String)((List) AppHelper.kcMenuItems.get(which)).get(0));
        }

    }
}
