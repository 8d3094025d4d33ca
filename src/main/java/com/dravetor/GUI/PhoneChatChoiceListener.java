/*
 * Handles the chat choice of the chat-or-SMS dialog for a given number and text. It marks
 * phone.chatAction as "chat", starts the chat activity, then cancels the dialog.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class PhoneChatChoiceListener implements View.OnClickListener {
    final Phone phone;
    private final AlertDialog dialog;
    private final String number;
    private final String text;

    PhoneChatChoiceListener(Phone phone, String number, String text, AlertDialog dialog) {
        this.phone = phone;
        this.number = number;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Assigned before startChatActivity runs, so the mode is already set when that call
        // happens.
        this.phone.chatAction = "chat";
        this.phone.startChatActivity(this.number, this.text);
        this.dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, phone ChooseChatOrSms chat onclick");
    }
}
