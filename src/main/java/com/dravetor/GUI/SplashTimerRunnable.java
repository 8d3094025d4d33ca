/*
 * Finishes the splash screen activity when run, logging any throwable at level 2 so that it does
 * not escape.
 */
package com.dravetor.GUI;

final class SplashTimerRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashTimerRunnable(final SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public final void run() {
        try {
            splashScreen.finish();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "splashscreen on timer run", t);
        }
    }
}
