/*
 * Calls SplashScreen.startSplashScreen when run, logging any throwable at level 2 so that a
 * failure does not escape from run.
 */
package com.dravetor.GUI;

final class SplashDelayRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashDelayRunnable(final SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public final void run() {
        try {
            splashScreen.startSplashScreen();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "splashscreen delay run", t);
        }
    }
}
