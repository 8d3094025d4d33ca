/*
 * Handles a choice from the call log item options dialog by comparing the chosen label with
 * trimmed string resources for save to contacts, edit contact and delete. Save and edit start
 * AddEditContact with extras; delete removes the entry at the captured position from
 * PhoneService.callLog.
 */
package com.dravetor.GUI;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

final class ListItemOptionsListener implements DialogInterface.OnClickListener {
   final CallLogList list;
   private final CharSequence[] items;
   private final ListActivity activity;
   private final String number;
   private final int position;

   ListItemOptionsListener(CallLogList list, CharSequence[] items, ListActivity activity, String number, int position) {
      this.list = list;
      this.items = items;
      this.activity = activity;
      this.number = number;
      this.position = position;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AppHelper.getInstance().logMessage(5, "EVENT, calloglist ListItemOptionsMenu onclick");
      // Matching goes by label text, not by which, so the items array may be in any order; a label
      // that matches none of the three resources is only logged.
      String choice = this.items[which].toString().trim();
      if(choice.equals(this.list.getResources().getString(R.string.calllog_save_to_ct).trim())) {
         Intent addIntent = new Intent(this.activity, AddEditContact.class);
         addIntent.putExtra("action", "add");
         addIntent.putExtra("numbertoadd", this.number);
         this.list.startActivity(addIntent);
      } else if(choice.equals(this.list.getResources().getString(R.string.calllog_edit_ct).trim())) {
         Intent editIntent = new Intent(this.activity, AddEditContact.class);
         editIntent.putExtra("action", "edit");
         // Edit looks up the contact id from field 1 of the log entry and the name from field 0,
         // and passes an empty numbertoadd.
         editIntent.putExtra("id", Call.getContactIdFromNumber((String)((List)PhoneService.callLog.get(this.position)).get(1)));
         editIntent.putExtra("name", Call.getContactNameFromNumber((String)((List)PhoneService.callLog.get(this.position)).get(0), true));
         editIntent.putExtra("numbertoadd", "");
         this.list.startActivity(editIntent);
      } else if(choice.equals(this.list.getResources().getString(R.string.calllog_delete).trim())) {
         // position was captured when the dialog was built, so it must still index the same entry.
         // callLogDirty is set after the refresh to mark the shared log as changed.
         PhoneService.callLog.remove(this.position);
         this.list.refreshList();
         PhoneService.callLogDirty = true;
      } else {
         AppHelper.getInstance().logMessage(3, "ERROR, ListItemOptionsMenu - Undefined action for this value");
      }

   }
}
