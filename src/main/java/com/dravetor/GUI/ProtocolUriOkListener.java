package com.dravetor.GUI;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Confirm in the dialog that a sip:, callto: or artcl12: link carrying settings opens: only then
 * does the tab widget apply the link.
 */
final class ProtocolUriOkListener implements DialogInterface.OnClickListener {
	final TabWidget tabs;
	final Uri uri;

	ProtocolUriOkListener(TabWidget tabs, Uri uri) {
		this.tabs = tabs;
		this.uri = uri;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getInstance().logEvent("EVENT, tabs ProtocolHandler confirmed", 5);
		this.tabs.handleProtocolUri(this.uri);
	}
}
