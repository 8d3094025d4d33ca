/*
 * Tears down an AccountSettings when this thread runs: it raises afterStartStage to at least 8,
 * then calls destroy(1) and ignores any error.
 */
package com.lanmelio.mizudroid.sipstack;

public final class StackShutdownHook extends Thread {
    AccountSettings server = null;

    public StackShutdownHook(AccountSettings server) {
        this.server = server;
    }

    @Override
    public final void run() {
        try {
            CrashHandler.install();
            setName("FTPDown");
            if (server.afterStartStage<8) server.afterStartStage = 8;
            server.destroy(1);
        } catch (Throwable e) {}
    }
}
