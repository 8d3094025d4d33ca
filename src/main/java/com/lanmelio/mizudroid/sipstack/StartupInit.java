package com.lanmelio.mizudroid.sipstack;

/** Set-up the phone's main loop runs first, as every worker thread does at the start of run(). */
final class StartupInit {

    static void init() {
        CrashHandler.install();
    }
}
