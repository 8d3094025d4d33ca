/*
 * OK button of the clear-call-log confirmation: it empties the shared in-memory
 * PhoneService.callLog, then rebuilds and refreshes the list so the screen shows the empty log.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ClearCallLogOkListener implements DialogInterface.OnClickListener {
   final CallLogList list;

   ClearCallLogOkListener(CallLogList list) {
      this.list = list;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AppHelper.getInstance().logMessage(5, "EVENT, calloglist ClearCallLog ok onclick");
      PhoneService.callLog.clear();
      this.list.createCallLogList();
      this.list.refreshList();
   }
}
