/*
 * Looks up the caller's contact name, contact id and photo in the background, then fills the call
 * screen's caller views. doInBackground runs lookupContact off the UI thread, which writes its
 * results into the static Call fields callerName and callId and into this task's contactImage.
 * onPostExecute reads these on the UI thread, parses the SIP display name for incoming calls, and
 * finally clears callerName and callId. The call field must be set before the task is executed, or
 * onPostExecute changes nothing.
 */
package com.dravetor.GUI;

import android.view.View;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.CrashHandler;
import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.List;

final class ContactLookupTask extends AsyncTask {

      Call call = null;
      Bitmap contactImage = null;

   /**
    * Returns null when the task is found cancelled at any checkpoint between steps, and "ok"
    * otherwise, including after an error, which is caught and logged. Steps that finished before a
    * cancel keep their writes to the static Call fields.
    */
   private String lookupContact() {
      try {
         CrashHandler.install();
         if (this.isCancelled()) {
            return null;
         }

         if (SipSettings.brandId == 25) {
            if (Call.initiatedFrom != null && Call.initiatedFrom.equals("speeddial")) return "ok";

            // For brandId 25, a dialed number of one or two digits is read as an index into
            // AppHelper.activeContacts; for example "7" with ten active contacts takes entry 7 and
            // uses its field 2 as callerName. An out-of-range index or an empty name falls through
            // to the number lookups below.
            if (Call.dialedNumber.length() <= 2 && AppHelper.isInteger(Call.dialedNumber)) {
               int id = Integer.parseInt(Call.dialedNumber.trim());
               if (id >= 0 && id < AppHelper.activeContacts.size()) {
                  List contact = (List) AppHelper.activeContacts.get(id);
                  String name = (String) contact.get(2);

                  if (name != null && name.length() > 0) {
                     Call.callerName = name;
                     return "ok";
                  }
               }

            }
         }

         if (this.isCancelled()) {
            return null;
         }
         // The name and the id are looked up only while still empty, so values that are already
         // set are kept.
         if (Call.callerName == null || Call.callerName.length() <= 0) {
            Call.callerName = Call.getContactNameFromNumber(Call.callNumber, true);
         }

         if (this.isCancelled()) {
            return null;
         }
         if (Call.callId == null || Call.callId.length() <= 0) {
            Call.callId = Call.getContactIdFromNumber(Call.callNumber);
         }

         if (this.isCancelled()) {
            return null;
         }
         // callId is parsed as a long; an id that is not a decimal number throws, the catch logs
         // it, and the result is still "ok" with no image.
         if (Call.callId != null && Call.callId.length() > 0) {
            this.contactImage = AppHelper.getInstance().getContactImage(Long.parseLong(Call.callId));
         }

         if (this.isCancelled()) {
            return null;
         }
      } catch (Throwable error) {
         AppHelper.getInstance().logError(2, "contactdetails GetContactsThread", error);
      }

      return "ok";
   }

   @Override
   protected final Object doInBackground(Object... params) {
      String result = this.lookupContact();
      return result;
   }

   @Override
   protected final void onPostExecute(Object resultObject) {
      String result = (String) resultObject;

      try {
         // A null result comes from a cancellation checkpoint. That, a hidden call screen or an
         // unset call field each leave the views untouched, and in those cases callerName and
         // callId are not reset.
         if(!PhoneService.callVisible || this.call == null || result == null) {
            return;
         }

         TextView callerView = (TextView) Call.instance.findViewById(R.id.calledcaller);
         // For example, callerName "Desk" and callNumber "555" show "Desk (555)"; when the two are
         // equal only the number is shown.
         if(!Call.callNumber.equals(Call.callerName)) {
            callerView.setText(Call.callerName + " (" + Call.callNumber + ")");
         } else {
            callerView.setText(Call.callNumber);
         }

       ImageView imageView = (ImageView) Call.instance.findViewById(R.id.contact_image);
            // The stored bitmap is used only when an id was found and a bitmap was loaded;
            // otherwise the default contact image is set.
            if(Call.callId != null && Call.callId.length() > 0 && this.contactImage != null) {
               imageView.setImageBitmap(this.contactImage);
               AppHelper.getInstance().log("EVENT, call contact image id retrieved", 4);
            } else {
               imageView.setImageResource(R.drawable.default_contact_img);
               AppHelper.getInstance().log("EVENT, call contact image id not found", 4);
            }

            PhoneService.lastCallerName = Call.getContactNameFromNumber(Call.callNumber, false);
            if(PhoneService.instance != null && PhoneService.instance.sipStack != null) {

               String displayName = "";
               // Only incoming calls read the stack's display name; other calls keep an empty one,
               // so the name view falls back to callerName.
               if(Call.callType.equals("incomming")) {
                  displayName = PhoneService.instance.sipStack.getIncomingDisplay();
               }

               // Text before the first dash is taken as a prefix and removed from the rest, and
               // then everything up to a second dash is dropped. For example, "200-Desk 200"
               // becomes "Desk", and "A1 - Sales - Front" becomes "Sales - Front" and then
               // "Front".
               if(displayName != null && displayName.length() > 1) {
                  int dashIndex = displayName.indexOf("-");
                  if(dashIndex > 0) {
                     String prefix = displayName.substring(0, dashIndex).trim();
                     displayName = displayName.substring(dashIndex + 1, displayName.length()).replace(prefix, "").trim();
                  }

                  int secondDashIndex = displayName.indexOf("-");
                  if(secondDashIndex > 0) {
                     displayName = displayName.substring(secondDashIndex + 1, displayName.length()).trim();
                  }
               }

               TextView numberView = (TextView) Call.instance.findViewById(R.id.otherparty_number);
               TextView nameView = (TextView) Call.instance.findViewById(R.id.otherparty_name);
               TextView contactNameView = (TextView) Call.instance.findViewById(R.id.otherparty_name_fromcontacts);
               numberView.setText(Call.callNumber);
               // The name view prefers the parsed display name when it has at least two characters
               // and differs from the number, and otherwise shows callerName when that differs
               // from the number. If neither holds, the view's visibility is left as it was.
               if(displayName != null && displayName.length() > 1 && !Call.callNumber.equalsIgnoreCase(displayName)) {
                  nameView.setVisibility(View.VISIBLE);
                  nameView.setText(displayName);
               } else if(!Call.callNumber.equalsIgnoreCase(Call.callerName)) {
                  nameView.setVisibility(View.VISIBLE);
                  nameView.setText(Call.callerName);
               }

               // The bracketed contact name is added only when a display name and callerName both
               // exist and callerName differs from both the number and the display name.
               if(displayName != null && displayName.length() > 1 && Call.callerName != null && Call.callerName.length() > 0 && !Call.callNumber.equalsIgnoreCase(Call.callerName) && !Call.callerName.equalsIgnoreCase(displayName)) {
                  contactNameView.setVisibility(View.VISIBLE);
                  contactNameView.setText("(" + Call.callerName + ")");
               }
            }

            // Clearing is needed because lookupContact fills these fields only when they are
            // empty; if they were left set, the next call would reuse this caller's name and id.
            Call.callerName = "";
            Call.callId = "";
      } catch (Throwable error) {
         AppHelper.getInstance().logError(2, "contactdetails onPostExecute", error);
      }

   }
}
