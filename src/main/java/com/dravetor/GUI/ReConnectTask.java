package com.dravetor.GUI;

import android.os.AsyncTask;
import android.os.Handler;

import com.lanmelio.mizudroid.sipstack.CrashHandler;

/**
 * Background task which reconnects the phone service.
 */
final class ReConnectTask extends AsyncTask<Object, Integer, Void> {

	private PhoneService service = null;

	@Override
	protected void onPreExecute() {
		try {
			AppHelper.getInstance().log(5, "EVENT, phone ReConnectTask onPreExecute");
			// Read on the UI thread before the background step. If no instance exists yet,
			// doInBackground skips the restart.
			service = PhoneService.instance;

		} catch (Throwable t) {
			AppHelper.getInstance().logError(2, "phone ReConnectTask onPreExecute", t);
		}
	}

	// The code to be executed in a background thread.
	@Override
	protected Void doInBackground(Object... params) {
		try {
			CrashHandler.install();
			if (service != null)
				service.RestartSipStack();
		} catch (Throwable t) {
			AppHelper.getInstance().logError(2, "phone ReConnectTask doInBackground", t);
		}

		return null;
	}

	// This is called when doInBackground() is finished, on the UI thread
	@Override
	protected void onPostExecute(Void result) {
		try {
			// The Handler is created on the UI thread here, and the register setting is restored
			// 200 ms after the restart.
			new Handler().postDelayed(new RegisterRetryRunnable(this), 200);
		} catch (Throwable t) {
			AppHelper.getInstance().logError(2, "phone ReConnectTask onPostExecute", t);
		}
	}
}
