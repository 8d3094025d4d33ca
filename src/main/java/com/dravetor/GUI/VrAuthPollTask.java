/*
 * Polling Runnable that sends the vr_auth API request once LogSender.running is true. Until then
 * it reposts itself every 300 ms on the Phone handler, and it stops once spareCount reaches 100 or
 * the handler is null.
 */
package com.dravetor.GUI;

final class VrAuthPollTask implements Runnable   
  {
	final Phone phone;
	
	VrAuthPollTask(final Phone vPhone) {
		phone = vPhone;
	}
	
	public final void run() {
		try {
				// spareCount goes up on every run; if it starts at 0, the task runs at most 100
				// times before it stops reposting.
				phone.spareCount++;
				
				if (LogSender.running) AppHelper.getInstance().apiRequest("https://api.provider.example/api/auth?apikey=[MD5AUTH]&username=[USERNAME]","","","","","vr_auth");
				else {
					if (phone.handler!=null && phone.spareCount < 100) phone.handler.postDelayed(this,300);
				}
       }
       catch(Throwable e) {
			AppHelper.getInstance().logException(2,"phone VR_GetAuth on timer run",e);
       }
    }  
  }
