/*
 * Runnable that logs the current call number to AppSettings.ratingUri, tagged "Call".
 */
package com.dravetor.GUI;

final class ActiveCallReportTask implements Runnable {

	final Call call;
	
	ActiveCallReportTask(Call call) {
		this.call = call;
	}
	
	@Override
	public final void run()
    {
        // Logging needs all of these: a non-empty rating URI and call number, an empty or null
        // status suffix, and a live service and stack whose needsRating() is true. The null checks
        // short-circuit, so a missing piece skips logging.
        if (AppSettings.ratingUri!=null && AppSettings.ratingUri.length()>0 && Call.callNumber!=null && Call.callNumber.length()>0 && (Call.statusSuffix == null || Call.statusSuffix.length()<=0) && PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.needsRating())
        {
            AppHelper.getInstance().logCall(AppSettings.ratingUri,"",Call.callNumber, "", "", "Call");
        }
    }
}
