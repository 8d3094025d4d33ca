/*
 * Click handler that forwards any click to FileTransfer.chooseFile.
 */
package com.dravetor.GUI;

import android.view.View;

final class FileTransferFirstActionListener implements View.OnClickListener {
	final FileTransfer activity;

	FileTransferFirstActionListener(final FileTransfer activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.chooseFile();
	}
}
