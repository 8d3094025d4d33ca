/*
 * Runnable that first initializes the Call's numpad and then runs startCallActivity.
 */
package com.dravetor.GUI;

final class CallCleanupTask implements Runnable {

	final Call call;
	
	CallCleanupTask(Call call) {
		this.call = call;
	}
	
	@Override
	public final void run()
	{
		call.initializeNumpad();
		call.startCallActivity();
	}
}
