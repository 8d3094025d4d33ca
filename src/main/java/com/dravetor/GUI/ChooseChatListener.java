/*
 * Chat button of the chat-or-SMS chooser: it records "chat" in details.chatAction, opens the chat
 * activity for the stored number and then cancels the chooser dialog.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class ChooseChatListener implements View.OnClickListener {
   final CallLogDetails details;
   private final String number;
   private final AlertDialog dialog;

   ChooseChatListener(CallLogDetails details, String number, AlertDialog dialog) {
      this.details = details;
      this.number = number;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, calloglist ChooseChatOrSms chat onclick");
      // chatAction is assigned before startChatActivity runs, so the field already holds "chat"
      // during that call.
      this.details.chatAction = "chat";
      this.details.startChatActivity(this.number);
      this.dialog.cancel();
   }
}
