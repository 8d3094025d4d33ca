/*
 * When run, stops the SIP stack through PhoneService if a service instance with a stack exists,
 * then finishes TabWidget; any failure is logged at level 2.
 */
package com.dravetor.GUI;

final class TabUpdateTimeTask implements Runnable {
    final TabWidget tabWidget;

    TabUpdateTimeTask(final TabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    @Override
    public final void run() {
        try {
            AppHelper.getInstance().log(4, "EVENT, tabs mUpdateTimeTask called");
            final boolean started = PhoneService.serviceRunning;
            // Either the service or its stack may be missing, so both are checked; the widget is
            // finished in every case unless an earlier step throws.
            if (PhoneService.instance != null && PhoneService.instance.sipStack != null) {
                AppHelper.getInstance().log(4, "EVENT, tabs StopSipStack called");
                PhoneService.instance.StopSipStack();
            }

            tabWidget.finish();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "tabs on UiTimer run", t);
        }
    }
}
