package com.dravetor.GUI;

import android.view.View;

/**
 * Posted runnable that hides the video hang-up button with View.GONE, so the button also stops
 * taking layout space.
 */
final class HideViewRunnable implements Runnable {
   final VideoOnCreateListener owner;

   HideViewRunnable(VideoOnCreateListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.call.hangupVideoButton.setVisibility(View.GONE);
   }
}
