/*
 * Click handler that forwards any click to FileTransfer.sendFile.
 */
package com.dravetor.GUI;

import android.view.View;

final class FileTransferSecondActionListener implements View.OnClickListener {
	final FileTransfer activity;

	FileTransferSecondActionListener(final FileTransfer activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.sendFile();
	}
}
