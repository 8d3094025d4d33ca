/*
 * Click handler for the message row in the call log details; it logs the click and opens a chat
 * with the number held in the static CallLogDetails.callNumber.
 */
package com.dravetor.GUI;

import android.view.View;

final class CallLogMessageListener implements View.OnClickListener {
   final CallLogDetails details;

   CallLogMessageListener(CallLogDetails details) {
      this.details = details;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, calloglist onCreate layoutmessage onclick");
      this.details.startChat(CallLogDetails.callNumber);
   }
}
