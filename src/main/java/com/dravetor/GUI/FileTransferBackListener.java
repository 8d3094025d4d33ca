/*
 * Back button of the file transfer screen: closes it and opens TabWidget on the contacts tab with
 * PhoneService.pickAction set to "filetransfer", so a number picked there reopens FileTransfer
 * with it as destination.
 */
package com.dravetor.GUI;

import android.content.Intent;
import android.view.View;

final class FileTransferBackListener implements View.OnClickListener {
	final FileTransfer activity;

	FileTransferBackListener(final FileTransfer activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.finish();
		PhoneService.returningFromFileTransfer = true;
        PhoneService.pickAction = "filetransfer";
        Intent intent = new Intent(FileTransfer.current, TabWidget.class); 
        intent.putExtra("tab", "contacts");
        activity.startActivity(intent);
	}
}
