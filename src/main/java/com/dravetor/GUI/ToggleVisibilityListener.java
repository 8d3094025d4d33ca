/*
 * Switches the phone screen between the four dial pad rows and the recents row, so only one of the
 * two areas is visible after each click.
 */
package com.dravetor.GUI;

import android.view.View;

final class ToggleVisibilityListener implements View.OnClickListener {
    final Phone phone;

    ToggleVisibilityListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(View view) {
        // Row 1 alone decides which state applies.
        if(this.phone.dialpadRow1.getVisibility() == View.VISIBLE) {
            this.phone.dialpadRow1.setVisibility(View.GONE);
            this.phone.dialpadRow2.setVisibility(View.GONE);
            this.phone.dialpadRow3.setVisibility(View.GONE);
            this.phone.dialpadRow4.setVisibility(View.GONE);
            this.phone.recentsRow.setVisibility(View.VISIBLE);
        } else {
            // Recents is hidden before the dial pad rows are shown. A later click then finds row 1
            // visible and flips back to recents.
            this.phone.recentsRow.setVisibility(View.GONE);
            this.phone.dialpadRow1.setVisibility(View.VISIBLE);
            this.phone.dialpadRow2.setVisibility(View.VISIBLE);
            this.phone.dialpadRow3.setVisibility(View.VISIBLE);
            this.phone.dialpadRow4.setVisibility(View.VISIBLE);
        }

    }
}
