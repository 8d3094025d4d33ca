/*
 * Switches codec selection between optimal mode and an explicit list, writing into the shared
 * priorities array in place. In optimal mode, priorities become "-1" in slot 0 followed by empty
 * slots. Otherwise it rebuilds priorities from the parallel codecNames and codecCodes arrays, in
 * their order. Only the names "PCMU", "PCMA", "GSM" and "G.729" are matched, and G.729 also
 * depends on Settings.isPaidUser(). Boxes for names it does not match keep whatever state they
 * had.
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

/**
 * Handles optimal checkbox state changes:
 * when checked => disable other codecs and set priorities to "-1"
 * when unchecked => clear priorities and repopulate from the codec names and codes
 */
final class OptimalCodecClickListener implements View.OnClickListener {
    private final CheckBox optimalBox;
    private final CheckBox pcmuBox, pcmaBox, gsmBox, ilbcBox, speexBox, speexWbBox, g729Box;
    /**
     * Array of codec code slots, changed in place. An empty string marks a free slot and "-1"
     * marks optimal mode.
     */
    private final String[] priorities;
    /**
     * Parallel arrays: codecCodes[i] is the code written for codecNames[i], so codecCodes must be
     * at least as long as codecNames.
     */
    private final String[] codecNames, codecCodes;
    private final Settings settings;

    OptimalCodecClickListener(Settings settings, CheckBox optimalBox,
                              CheckBox pcmuBox, CheckBox pcmaBox, CheckBox gsmBox,
                              CheckBox ilbcBox, CheckBox speexBox, CheckBox speexWbBox, CheckBox g729Box,
                              String[] priorities,
                              String[] codecNames, String[] codecCodes) {
        this.settings = settings;
        this.optimalBox = optimalBox;
        this.pcmuBox = pcmuBox;
        this.pcmaBox = pcmaBox;
        this.gsmBox = gsmBox;
        this.ilbcBox = ilbcBox;
        this.speexBox = speexBox;
        this.speexWbBox = speexWbBox;
        this.g729Box = g729Box;
        this.priorities = priorities;
        this.codecNames = codecNames;
        this.codecCodes = codecCodes;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 2 optimal");
        if (optimalBox.isChecked()) {
            // Optimal selected: clear individual selections and set priorities to "-1"
            pcmuBox.setChecked(false);
            pcmaBox.setChecked(false);
            gsmBox.setChecked(false);
            ilbcBox.setChecked(false);
            speexBox.setChecked(false);
            speexWbBox.setChecked(false);
            g729Box.setChecked(false);

            for (int i = 0; i < priorities.length; i++) priorities[i] = "";
            // Priorities must have at least one slot for the "-1" marker.
            priorities[0] = "-1";
        } else {
            // Optimal unselected: clear selections then repopulate from codec names
            for (int i = 0; i < priorities.length; i++) priorities[i] = "";
            // codecsIdx is the next slot to fill. It advances only on a match, so codes are packed
            // from slot 0 with no gaps. Priorities must have room for every matched name. For
            // example, names {"PCMU", null, "GSM", "Speex"} with codes {"1", "x", "3", "5"} give
            // {"1", "3", "", ...}, with PCMU and GSM checked and Speex skipped.
            int codecsIdx = 0;
            for (int i = 0; i < this.codecNames.length; i++) {
                // Null names are skipped without using a slot.
                if (codecNames[i] == null) continue;
                if (codecNames[i].equals("PCMU")) {
                    pcmuBox.setChecked(true);
                    priorities[codecsIdx] = codecCodes[i];
                    codecsIdx++;
                }
                if (codecNames[i].equals("PCMA")) {
                    pcmaBox.setChecked(true);
                    priorities[codecsIdx] = codecCodes[i];
                    codecsIdx++;
                }
                if (codecNames[i].equals("GSM")) {
                    gsmBox.setChecked(true);
                    priorities[codecsIdx] = codecCodes[i];
                    codecsIdx++;
                }
                if (codecNames[i].equals("G.729")) {
                    // Non-paid users get G.729 kept off and the payment dialog shown, and no slot
                    // is used. The dialog is shown once for each "G.729" entry in codecNames.
                    if (!Settings.isPaidUser()) {
                        g729Box.setChecked(false);
                        settings.showPaymentDialog();
                    } else {
                        g729Box.setChecked(true);
                        priorities[codecsIdx] = codecCodes[i];
                        codecsIdx++;
                    }
                }
            }
        }
    }
}
