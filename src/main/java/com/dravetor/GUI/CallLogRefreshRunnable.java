/*
 * Runnable that rebuilds the call log list and then shows the label and detail it was created with
 * in the tab status area.
 */
package com.dravetor.GUI;

final class CallLogRefreshRunnable implements Runnable {
   final CallLogList list;
   private final String label;
   private final String detail;

   CallLogRefreshRunnable(CallLogList list, String label, String detail) {
      this.list = list;
      this.label = label;
      this.detail = detail;
   }

   @Override
   public final void run() {
      // History loads at most once, but the flag is set only after a load, so when the active
      // account's call log file is missing the next run checks again.
      if(!PhoneService.historyLoaded) {
         if(AppHelper.fileExists(AppHelper.getInstance().getActiveAccCallLogFileName())) {
            PhoneService.loadHistory(AppHelper.getInstance().getActiveAccCallLogFileName());
            PhoneService.historyLoaded = true;
         }
      }

      this.list.createCallLogList();
      // A null TabWidget.instance skips only the status update; the list has already been rebuilt.
      if(TabWidget.instance != null) {
         TabWidget.instance.displayStatus(this.label, this.detail);
      }

   }
}
