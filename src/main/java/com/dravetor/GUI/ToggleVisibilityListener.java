package com.dravetor.GUI;

import android.view.View;

/**
 * Shows either the four dialpad rows or the recents row, never both.
 */
final class ToggleVisibilityListener implements View.OnClickListener {
    final Phone phone;

    ToggleVisibilityListener(Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onClick(View view) {
        // 0 is View.VISIBLE and 8 is View.GONE; row 1 alone decides which state applies.
        if(this.phone.dialpadRow1.getVisibility() == 0) {
            this.phone.dialpadRow1.setVisibility(8);
            this.phone.dialpadRow2.setVisibility(8);
            this.phone.dialpadRow3.setVisibility(8);
            this.phone.dialpadRow4.setVisibility(8);
            this.phone.recentsRow.setVisibility(0);
        } else {
            this.phone.recentsRow.setVisibility(8);
            this.phone.dialpadRow1.setVisibility(0);
            this.phone.dialpadRow2.setVisibility(0);
            this.phone.dialpadRow3.setVisibility(0);
            this.phone.dialpadRow4.setVisibility(0);
        }

    }
}
