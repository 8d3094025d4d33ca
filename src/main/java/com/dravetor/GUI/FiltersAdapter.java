/*
 * Binds filter rows from a list of maps into the filters_row layout through SimpleAdapter, then
 * restyles each produced row through AppHelper.applyStyle with the Filters screen as its context.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;

public final class FiltersAdapter extends SimpleAdapter {

   public FiltersAdapter(final Context context, final List data, final String[] from, final int[] to)
    {
      super(context, data, R.layout.filters_row, from, to);
    }

   public final View getView(final int position, final View convertview, final ViewGroup parent)
     {
       View tmpItem = null;
	   try {
		   tmpItem = super.getView(position, convertview, parent);

		   if (tmpItem != null) {
			   final LinearLayout rowLayout = (LinearLayout) tmpItem.findViewById(R.id.filters_row_layout);
			   // Style level 3 is passed as is; any failure while binding or styling is logged and
			   // the row is returned as null.
			   AppHelper.getInstance().applyStyle(Filters.current, rowLayout, 3);
		   }
	   }
	   catch(Throwable e){AppHelper.getInstance().log(2, "filters SpecialAdapter getView", e); tmpItem = null;}

       return tmpItem;
     }
   }
