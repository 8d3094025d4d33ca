/*
 * Turns the video stream read from call.lsend into RTP packets and hands them to the SIP stack
 * while Call.videoActive stays true. Each read puts up to 1400 payload bytes at offset 12 of a
 * reused 1600-byte buffer. A 12-byte header made of the header word, timestamp and SSRC is written
 * in front, and sendVideoRtp gets header plus payload. Read failures and end-of-stream reads are
 * retried after short sleeps up to bounded counts before the thread ends, and packetCount appears
 * in the log messages.
 */
package com.dravetor.GUI;

import android.os.SystemClock;

import com.lanmelio.mizudroid.sipstack.SipStackWrapper;
import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.io.IOException;
import java.io.InputStream;

final class VideoRecordingThread extends Thread {
      final Call call;

      VideoRecordingThread(Call call) {
         this.call = call;
      }

      @Override
      public final void run() {
         int packetCount = 0;

         try {
            AppHelper.getInstance().logMessage(5, "EVENT,video recorder thread start");

            InputStream stream;
            try {
               stream = this.call.lsend.getInputStream();
            } catch (IOException streamError) {
               AppHelper.getInstance().logError(3, "ERROR, videocamera startVideoRecording inputstream null", streamError);
               return;
            }

            SipSettings settings = SipSettings.getInstance();
            // videoCodecCode supplies the low seven bits of each header word, so it has to lie
            // between 0 and 127 or it spills into the marker bit.
            this.call.videoResolutionCode = PhoneService.instance.sipStack.getCodecId();
            this.call.videoCodecCode = PhoneService.instance.sipStack.getState();
            // The SSRC and the starting sequence are drawn once per thread, so every packet of
            // this run shares the SSRC and packets carry consecutive sequence numbers.
            long ssrc = settings.randomInt(1, 99999);
            int sequence = settings.randomInt(1, 5000);
            byte[] packet = new byte[1600];
            byte[] headerBytes = new byte[4];
            byte[] timestampBytes = new byte[4];
            byte[] ssrcBytes = new byte[4];
            int errorCount = 0;
            // marker starts at 1 and becomes 0 after the first packet is sent, so only that packet
            // carries the marker bit.
            int marker = 1;

            while (Call.videoActive) {
               Call.isAvailable();

               int read;
               try {
                  read = stream.read(packet, 12, 1400);
               } catch (IOException readError) {
                  AppHelper.getInstance().logError(5, "WARNING, videocamera rec error1 (" + SipSettings.intToString(errorCount) + ")  [" + SipSettings.intToString(packetCount) + "]", readError);
                  // Up to 40 IOExceptions in a row are retried after 100 ms each; the 41st, or an
                  // interrupt during the sleep, ends the loop. Each sent packet resets the count
                  // to zero.
                  if (++errorCount <= 40) {
                     try {
                        this.sleep(100L);
                        continue;
                     } catch (InterruptedException interrupted) {
                     }
                  }
                  break;
               }

               // read cannot exceed 1400, the length requested, so the else branches see only -1
               // at end of stream. Those reads are retried every 20 ms until the shared count
               // passes 600, about 12 seconds of sleeping, and then the loop ends.
               if (read >= 0 && read <= 1400) {
                  ++packetCount;
                  int nextMarker = marker > 0 ? 0 : marker;

                  // RTP header word: version, marker bit, payload type and sequence number
                  int header = (0x100 | marker) << 7 | this.call.videoCodecCode;
                  // For example, with marker 1, videoCodecCode 34 and sequence 100: 0x101 << 7 is
                  // 0x8080, OR 34 gives 0x80A2, and shifting and ORing in 100 gives 0x80A20064.
                  // With marker 0 the first part is 0x8022 instead.
                  header = header << 16 | sequence;
                  ++sequence;
                  // The sequence wraps from 65534 back to 2, so after the first wrap it cycles
                  // through 2 to 65533.
                  if (sequence > 65533) {
                     sequence = 2;
                  }

                  SipSettings.intToBytes(header, headerBytes);
                  // The cast applies to elapsedRealtime before the multiplication, so the
                  // milliseconds are cut to int and the product by 90 wraps in 32-bit arithmetic.
                  // 90 ticks per millisecond gives the 90 kHz RTP video clock.
                  SipSettings.intToBytes((int) SystemClock.elapsedRealtime() * 90, timestampBytes);
                  SipSettings.intToBytes((int) ssrc, ssrcBytes);
                  System.arraycopy(headerBytes, 0, packet, 0, headerBytes.length);
                  // The header word, timestamp and SSRC land at offsets 0, 4 and 8, filling the 12
                  // bytes reserved in front of the payload.
                  int offset = 0 + headerBytes.length;
                  System.arraycopy(timestampBytes, 0, packet, offset, timestampBytes.length);
                  offset += timestampBytes.length;
                  System.arraycopy(ssrcBytes, 0, packet, offset, ssrcBytes.length);
                  // Without a service or a stack, this if falls through to the break below and the
                  // thread ends. A null session.stack only skips the send, and the loop goes on.
                  if (PhoneService.instance != null && PhoneService.instance.sipStack != null) {
                     SipStackWrapper session = PhoneService.instance.sipStack;
                     // The length passed on includes the 12 header bytes.
                     read += 12;
                     if (session.stack != null) {
                        session.stack.sendVideoRtp(packet, read);
                     }
                     marker = nextMarker;
                     errorCount = 0;
                     continue;
                  }
               } else if (++errorCount > 600) {
                  AppHelper.getInstance().logMessage(5, "WARNING, videocamera rec error66 (" + SipSettings.intToString(errorCount) + ") [" + SipSettings.intToString(packetCount) + "]");
               } else {
                  try {
                     this.sleep(20L);
                     continue;
                  } catch (InterruptedException interrupted) {
                  }
               }
               break;
            }

            AppHelper.getInstance().logMessage(5, "EVENT,video recorder thread finished  [" + SipSettings.intToString(packetCount) + "]");
         } catch (Throwable error) {
            AppHelper.getInstance().logError(2, "videocamera startVideoRecording Thread on run()  [" + SipSettings.intToString(packetCount) + "]", error);
         }
      }
   }
