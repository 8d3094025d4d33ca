/*
 * Builds settings rows from the settings_row layout with SimpleAdapter's usual binding, then
 * themes each row's settings_row_layout through AppHelper.applyTheme, using the static
 * Settings.instance as the context.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;

public final class SettingsRowAdapter extends SimpleAdapter {
    public SettingsRowAdapter(final Context context, final List list, final String[] from,
            final int[] to) {
        super(context, list, R.layout.settings_row, from, to);
    }

    @Override
    public final View getView(final int n, View view, final ViewGroup viewGroup) {
        try {
            View rowView = super.getView(n, view, viewGroup);
            View result = rowView;
            // If the superclass returns no row, it is returned unthemed.
            if (rowView != null) {
                final LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.settings_row_layout);
                AppHelper.getInstance().applyTheme(Settings.instance, linearLayout, 3);
                result = rowView;
            }

            view = result;
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings SpecialAdapter getView", t);
            view = null;
        }

        return view;
    }
}
