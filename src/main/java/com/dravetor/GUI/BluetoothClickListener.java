/*
 * Logs the call screen's Bluetooth button press and toggles Bluetooth through the static
 * Call.toggleBluetooth.
 */
package com.dravetor.GUI;

import android.view.View;

final class BluetoothClickListener implements View.OnClickListener {

	final Call call;
	
	BluetoothClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity bluetooth onclick");
		Call.toggleBluetooth();
	}
}
