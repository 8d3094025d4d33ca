/*
 * A SimpleAdapter fixed to the speed_dial_row layout; the from keys and to view ids are used as
 * given.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

public final class SpeedDialRowAdapter extends SimpleAdapter {
    public SpeedDialRowAdapter(final Context context, final List list, final String[] from,
            final int[] to) {
        super(context, list, R.layout.speed_dial_row, from, to);
    }
}
