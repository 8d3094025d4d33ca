/*
 * Forwards a tap on the recents list to phone.RecentOnListItemClick with only the row position.
 * The clicked view and the row id are ignored.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.AdapterView;

final class PhoneItemClickListener implements AdapterView.OnItemClickListener {
    final Phone phone;

    PhoneItemClickListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.phone.RecentOnListItemClick(position);
    }
}
