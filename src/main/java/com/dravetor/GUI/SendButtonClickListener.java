/*
 * Click handler for the chat send button; it logs the click and calls sendMessage on the chat.
 */
package com.dravetor.GUI;

import android.view.View;

final class SendButtonClickListener implements View.OnClickListener {
   final Chat chat;

   SendButtonClickListener(Chat chat) {
      this.chat = chat;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, chat CreateChatList send onclick");
      this.chat.sendMessage();
   }
}
