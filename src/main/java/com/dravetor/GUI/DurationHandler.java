/*
 * Refreshes the call screen each time it gets a message. It shows the time elapsed since
 * Call.startTimeMillis, the frame rate and the video player's buffer state, then queues
 * Call.refreshMessageWhat on call.uiHandler one second later. An exception is logged and skips
 * that requeue.
 */
package com.dravetor.GUI;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class DurationHandler extends Handler {
   final Call call;

   private DurationHandler(Call call) {
      this.call = call;
   }

   DurationHandler(Call call, byte unused) {
      this(call);
   }

   @Override
   public final void handleMessage(Message message) {
      try {

         long elapsed = SipSettings.now() - Call.startTimeMillis;
         // Adding 500 before dividing rounds to the nearest second. For example, 3,725,600 ms
         // gives 3726 s and 62 total minutes, so 1 hour, 2 minutes and 6 seconds, shown as
         // 01:02:06; 65,400 ms gives 65 s, shown as 01:05 with no hour part.
         elapsed = (elapsed + 500L) / 1000L;
         long totalMinutes = elapsed / 60L;
         long hours = totalMinutes / 60L;
         long minutes = totalMinutes - hours * 60L;
         long seconds = elapsed - totalMinutes * 60L;
         String secondsText = Long.toString(seconds);
         if(secondsText.length() < 2) {
            secondsText = "0" + secondsText;
         }

         String minutesText = Long.toString(minutes);
         if(minutesText.length() < 2) {
            minutesText = "0" + minutesText;
         }

         String durationText = minutesText + ":" + secondsText;
         // Hours appear only from one hour on and are padded to two digits; 100 hours or more
         // print all their digits.
         if(hours > 0L) {
            String hoursText = Long.toString(hours);
            if(hoursText.length() < 2) {
               hoursText = "0" + hoursText;
            }

            durationText = hoursText + ":" + durationText;
         }

         this.call.recordingTimeText.setText(durationText);
         // A frame rate of zero leaves the previous fps text in place.
         if(this.call.framesPerSecond != 0) {
            this.call.fpsText.setText(this.call.framesPerSecond + "fps");
         }

         if (this.call.videoPlayerView != null) {
            int bufferPercentage = this.call.videoPlayerView.getBufferPercentage();
            int currentPosition = this.call.videoPlayerView.getCurrentPosition();
            // The media controller is shown while the buffer is partly filled, from 1 to 99
            // percent.
            if (bufferPercentage != 100 && bufferPercentage != 0) {
               this.call.mediaController.show();
            }

            // Once buffering has started and no recording is running, the camera preview is hidden
            // with INVISIBLE, which keeps its layout space.
            if (bufferPercentage != 0 && !this.call.isRecording) {
               this.call.cameraPreview.setVisibility(View.INVISIBLE);
            }

            this.call.bufferPercentage = bufferPercentage;
            this.call.playbackPosition = currentPosition;
         }

         this.call.cameraPreview.invalidate();

         this.call.uiHandler.sendEmptyMessageDelayed(Call.refreshMessageWhat, 1000L);
      } catch (Throwable error) {
         AppHelper.getInstance().logError(2, "videocamera MainHandler", error);
      }

   }
}
