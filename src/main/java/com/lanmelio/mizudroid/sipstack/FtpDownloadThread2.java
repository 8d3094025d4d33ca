package com.lanmelio.mizudroid.sipstack;

public final class FtpDownloadThread2 extends Thread {
    AccountSettings server = null;

    public FtpDownloadThread2(AccountSettings server) {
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
