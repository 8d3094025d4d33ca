/*
 * Renders call log rows through SimpleAdapter and adds two touches taken from the shared
 * PhoneService.callLog. An entry whose field 3 is "2" gets a fixed background colour once and is
 * switched to "3", and rows within the log's range get a layout selector. Any error is logged, and
 * null is returned in place of the row.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;

public final class CallLogAdapter extends SimpleAdapter {
      public CallLogAdapter(Context context, List data, int resource, String[] from, int[] to) {
         super(context, data, resource, from, to);
      }

      @Override
      public final View getView(int position, View convertView, ViewGroup parent) {
         View row = null;

         try {
            row = super.getView(position, convertView, parent);
            // Rows at positions past the end of PhoneService.callLog get no extra styling.
            if(position < PhoneService.callLog.size()) {
               // Changing "2" to "3" in the shared entry means the highlight shows only on the
               // first getView for that entry; later redraws keep the default background.
               if(((String)((List)PhoneService.callLog.get(position)).get(3)).equals("2")) {
                  ((List)PhoneService.callLog.get(position)).set(3, "3");
                  row.setBackgroundColor(822048000);
               }

               if(row != null) {
                  LinearLayout layout = (LinearLayout)row.findViewById(R.id.call_log_row_layout);
                  AppHelper.getInstance().setLinearLayoutSelector(CallLogList.instance, layout, 3);
               }
            }
         } catch (Throwable error) {
            AppHelper.getInstance().logError(2, "calloglist SpecialAdapter getView", error);
            row = null;
         }

         return row;
      }
   }
