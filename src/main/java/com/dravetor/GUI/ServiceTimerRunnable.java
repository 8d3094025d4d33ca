/*
 * Runs one cycle of a self-rescheduling timer on the service's handler. Each cycle delivers queued
 * items to the service, starts the SIP stack when requested, runs the service's per-cycle work,
 * and, after three seconds, does one-time startup. It then sets the stack active or idle from
 * screen, window and call state, and picks the next delay. The runnable re-posts itself on every
 * path, including after an exception.
 */
package com.dravetor.GUI;

import com.lanmelio.mizudroid.sipstack.SipSettings;

/** The periodic service timer: forwards queued items, starts the SIP stack and
 * switches between active and idle mode depending on screen and call state. */
final class ServiceTimerRunnable implements Runnable {
	final PhoneService service;
	/**
	 * Delay before the next run: 100 ms normally, 600 ms in idle, 2000 ms after an error.
	 */
	int retryDelay = 100;

	ServiceTimerRunnable(PhoneService service) { this.service = service; }

	@Override
	public void run() {
		try {
			// Zero means not yet started, so the first run records the reference time for the
			// three-second startup check.
			if (service.timerStartTime==0)
				service.timerStartTime=SipSettings.now();

			// A nonzero delay or switch timestamp holds the work back until 150 ms have passed; a
			// negative difference means the clock went backwards and is treated as elapsed.
			if (!PhoneService.timerPaused && (PhoneService.delayStartTime==0 || SipSettings.now() - PhoneService.delayStartTime >= 150 || SipSettings.now() - PhoneService.delayStartTime < 0) && (PhoneService.activeSwitchTime==0 || SipSettings.now() - PhoneService.activeSwitchTime >= 150 || SipSettings.now() - PhoneService.activeSwitchTime < 0))
			{
				if (AppHelper.pendingItems.size()>0)
				{
					// Items are copied and cleared under the list's lock, so nothing added while
					// copying is lost; delivery happens outside the lock.
					synchronized(AppHelper.pendingItems) {
						for(int i=0; i<AppHelper.pendingItems.size(); i++)
							PhoneService.pendingBatch.add((String) AppHelper.pendingItems.get(i));
						AppHelper.pendingItems.clear();
					}
					if (PhoneService.pendingBatch.size()>0)
					{
						service.receiveNotifications(PhoneService.pendingBatch);

						PhoneService.pendingBatch.clear();
					}
				}

				// For one brand value the start waits until the log sender thread is alive; every
				// other brand starts right away.
				if (PhoneService.sipStackStartPending)
				{
					if (SipSettings.brandId!=32)
					{
						PhoneService.sipStackStartPending=false;
						AppHelper.getInstance().logText("EVENT, starting sipstack", 5);
						service.Init();
					}
					else
					{
						if (service.logSender!=null && service.logSender.isAlive())
						{
							if (AppSettings.sipUsername!=null && AppSettings.sipUsername.length()>0 && AppSettings.password!=null && AppSettings.password.length()>0)
							{
								AppHelper.getInstance().logText("EVENT, starting sipstack TalkTalkNow", 5);
								service.Init();
							}
							// The flag is cleared and the request is sent even when the
							// credentials are empty, so this branch runs only once.
							PhoneService.sipStackStartPending=false;
							AppHelper.getInstance().sendHttpRequest("https://phone.provider-one.example/voip/[USERNAME_TALKTALKNOW]/[PASSWORD_TALKTALKNOW]/SECRET_PLACEHOLDER","","","","","talktalknow_credentials");
						}
					}
				}

				service.OnTimerCycle();

				// Resets any longer delay left over from an earlier idle or error cycle.
				retryDelay=100;
				// Example: first run at T = 10000 gives startup on the first cycle after 13000,
				// then startupDone stops it from repeating.
				if (!service.startupDone && SipSettings.now() - service.timerStartTime>3000)
				{
					service.startupDone=true;

					// Replaces any existing log sender with a new one; the keep flag skips the
					// replacement once and is then cleared.
					if (!PhoneService.keepWorkerThread)
					{
						try {
							if (service.logSender!=null)
							{
								LogSender.stopWorker();
								service.logSender=null;
							}
						} catch (Throwable e) {}
						service.logSender=null;
						service.logSender = new LogSender(PhoneService.instance);
						service.logSender.start();
					}
					else
					{
						PhoneService.keepWorkerThread=false;
					}

					AppHelper.getInstance().runStartupTasks();
					AppHelper.getInstance().runStartupChecks();

					if (SipSettings.brandId==38)
						AppHelper.getInstance().sendHttpRequest("https://portal.provider-two.example/webservice/login?username=[USERNAME]&password=[PASSWORD]","","","","","Pepeyee_login_to_webservice");
				}

				if (service.sipStack!=null)
				{
					// The stack stays active when the screen is on with a known activity window,
					// or while the service reports running; otherwise it goes idle.
					if ((service.IsScreenOn() && service.GetActivityWindow() != -1) || service.IsServiceRunning() )
					{
						if (service.sipStack.setIdle(false))
						{
							// This timestamp holds back the gated work for the next 150 ms after a
							// switch.
							PhoneService.activeSwitchTime=SipSettings.now();
							AppHelper.getInstance().log(5,"EVENT, switching active because screen: " + (service.IsScreenOn()?"true":"false") + " usr: " + SipSettings.str(service.GetActivityWindow()) + " act " + SipSettings.str(SipSettings.now()-PhoneService.activeSwitchTime) + " incall: " + (service.IsServiceRunning()?"true":"false"));
						}
					}
					else if ((!service.IsScreenOn() || service.GetActivityWindow() == -1) && !service.IsServiceRunning())
					{
						// setIdle's result only decides whether the switch is logged; the slower
						// delay and the idle flag are set on every idle cycle.
						if (service.sipStack.setIdle(true))
							AppHelper.getInstance().log(5,"EVENT, switching idle because screen: " + (service.IsScreenOn()?"true":"false") + " usr: " + SipSettings.str(service.GetActivityWindow()) + " act " + SipSettings.str(SipSettings.now()-PhoneService.activeSwitchTime) + " incall: " + (service.IsServiceRunning()?"true":"false"));
						retryDelay=600;
						PhoneService.idleMode=true;
					}
				}

				if (service.timerHandler!=null)
					service.timerHandler.postDelayed(this, retryDelay);
			}
			else
			{
				// Clears the delay mark so the next cycle is not held back by it.
				PhoneService.delayStartTime=0;
				retryDelay=100;
				service.timerHandler.postDelayed(this, retryDelay);
			}

		} catch (Throwable t) {
			AppHelper.getInstance().logError(2, "phoneservice on timer run", t);
			// A longer delay after a failure keeps a failing cycle from running every 100 ms.
			retryDelay=2000;
			try {
				if (service.timerHandler!=null)
					service.timerHandler.postDelayed(this, retryDelay);
			} catch (Throwable e) {}
		}
	}
}
