/*
 * Keeps the codec priority slots in step with the Speex box, with no payment check. Checking
 * clears the optimal box, blanks the first "-1" and writes "5" into the first empty slot.
 * Unchecking blanks the first "5".
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

final class SpeexCheckListener implements View.OnClickListener {
    private final String[] priorities;
    private final CheckBox optimalBox;
    private final CheckBox speexBox;
    private final Settings settings;

    SpeexCheckListener(Settings settings, CheckBox speexBox, CheckBox optimalBox, String[] priorities) {
        this.settings = settings;
        this.speexBox = speexBox;
        this.optimalBox = optimalBox;
        this.priorities = priorities;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 7 speex");
        if (speexBox.isChecked()) {
            optimalBox.setChecked(false);
            // Freeing the "-1" slot first makes it available below. For example, {"-1", "1"}
            // becomes {"5", "1"}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("-1")) {
                    priorities[i] = "";
                    break;
                }
            }
            // With no empty slot, "5" is not added, even though the box stays checked.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].length() > 0) continue;
                priorities[i] = "5";
                break;
            }
        } else {
            // Later slots are not shifted, so {"1", "5", "2"} becomes {"1", "", "2"}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("5")) {
                    priorities[i] = "";
                    break;
                }
            }
        }
    }
}
