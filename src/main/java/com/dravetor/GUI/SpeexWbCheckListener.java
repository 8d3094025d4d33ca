/*
 * Keeps the codec priority slots in step with the wideband Speex box, with no payment check.
 * Checking clears the optimal box, blanks the first "-1" and writes "6" into the first empty slot.
 * Unchecking blanks the first "6".
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

final class SpeexWbCheckListener implements View.OnClickListener {
    private final String[] priorities;
    private final CheckBox optimalBox;
    private final CheckBox speexWbBox;
    private final Settings settings;

    SpeexWbCheckListener(Settings settings, CheckBox speexWbBox, CheckBox optimalBox, String[] priorities) {
        this.settings = settings;
        this.speexWbBox = speexWbBox;
        this.optimalBox = optimalBox;
        this.priorities = priorities;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 8 speex_wb");
        if (speexWbBox.isChecked()) {
            optimalBox.setChecked(false);
            // Freeing the "-1" slot first lets "6" take it. For example, {"-1", ""} becomes {"6",
            // ""}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("-1")) {
                    priorities[i] = "";
                    break;
                }
            }
            // With no empty slot, "6" is not added, even though the box stays checked.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].length() > 0) continue;
                priorities[i] = "6";
                break;
            }
        } else {
            // Only the first "6" is blanked, and the slots after it keep their places, so {"6",
            // "1"} becomes {"", "1"}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("6")) {
                    priorities[i] = "";
                    break;
                }
            }
        }
    }
}
