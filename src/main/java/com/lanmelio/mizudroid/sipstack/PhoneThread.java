/*
 * Thread that names itself "webphonemain" and then runs the given AccountSettings main loop,
 * ending when that loop returns.
 */
package com.lanmelio.mizudroid.sipstack;

public final class PhoneThread extends Thread 
{
	AccountSettings worker=null;
	
	public PhoneThread(AccountSettings worker) 
	{
		this.worker = worker;
	}

	@Override
	public final void run()
	{
		this.setName("webphonemain");
		this.worker.runMainLoop();
	}

}
