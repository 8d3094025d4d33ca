/*
 * Polls for a registration result every 200 ms through the Settings handler. Once a result arrives
 * or 100 ticks pass, it hands the result to applyUpdate, clears it and stops rescheduling.
 */
package com.dravetor.GUI;

final class SettingsUpdateTask implements Runnable {
    final Settings settings;

    SettingsUpdateTask(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void run() {
        settings.updateTimerTicks++;
        try {
            synchronized (Settings.class) {
                // 100 ticks at 200 ms each is about 20 seconds. On timeout, the result passed may
                // be null or empty.
                if (settings.updateTimerTicks >= 100 || (Settings.newUserRegResult != null && Settings.newUserRegResult.length() > 0)) {
                    settings.applyUpdate(Settings.newUserRegResult);
                    Settings.newUserRegResult = "";
                } else {
                    settings.handler.postDelayed(this, 200); //try again later
                }
            }
        } catch(Throwable e) {
            AppHelper.getInstance().logException(2, "settings mUpdateTimeTask", e);
        }
    }
}
