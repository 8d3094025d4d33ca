/*
 * Long-press handler for call log items: it opens the options for the pressed position and returns
 * true, which marks the long press as consumed so Android does not also deliver a normal item
 * click.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.AdapterView;

final class CallLogLongClickListener implements AdapterView.OnItemLongClickListener {
   final CallLogList list;

   CallLogLongClickListener(CallLogList list) {
      this.list = list;
   }

   @Override
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      this.list.showItemOptions(position);
      return true;
   }
}
