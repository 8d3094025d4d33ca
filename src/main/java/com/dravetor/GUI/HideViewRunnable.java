package com.dravetor.GUI;

/**
 * Posted runnable that hides the video hang-up button. 8 is View.GONE, so the button also stops
 * taking layout space.
 */
final class HideViewRunnable implements Runnable {
   final VideoOnCreateListener owner;

   HideViewRunnable(VideoOnCreateListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.call.hangupVideoButton.setVisibility(8);
   }
}
