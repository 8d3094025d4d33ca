/*
 * Runnable that builds the chat list from the peer, text and stamp captured at construction and
 * then shows the status. The static Chat.statusText and Chat.statusType are read when run
 * executes, not when the task is created.
 */
package com.dravetor.GUI;

final class DelayedInitTask implements Runnable {
   final Chat chat;
   private final String peer;
   private final String text;
   private final String stamp;

   DelayedInitTask(Chat chat, String peer, String text, String stamp) {
      this.chat = chat;
      this.peer = peer;
      this.text = text;
      this.stamp = stamp;
   }

   @Override
   public final void run() {
      this.chat.createChatList(this.peer, this.text, this.stamp);
      this.chat.displayStatus(Chat.statusText, Chat.statusType);
   }
}
