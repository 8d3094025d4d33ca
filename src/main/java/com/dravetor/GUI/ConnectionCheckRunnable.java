package com.dravetor.GUI;

/** Updates the service status when the API level is below 16. */
final class ConnectionCheckRunnable implements Runnable {
	final PhoneService service;

	ConnectionCheckRunnable(PhoneService service) { this.service = service; }

	@Override
	public void run() {
		// Does nothing on API 16 and above; below that it re-applies the currently displayed
		// status.
		if ( AppHelper.getApiLevel()<16 )
		{
			service.updateStatus(service.displayedStatus);
		}
	}
}
