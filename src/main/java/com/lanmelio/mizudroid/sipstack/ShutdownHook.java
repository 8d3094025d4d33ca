package com.lanmelio.mizudroid.sipstack;

/** Tears the phone down when the process exits. */
final class ShutdownHook extends Thread {
    final AccountSettings phone;

    ShutdownHook(AccountSettings phone) {
        this.phone = phone;
        setName("ShutdownHook");
    }

    @Override
    public void run() {
        try {
            if (phone != null) phone.destroy(0);
        } catch (Throwable e) {
            SipSettings.fatal("FATALCATCH: shutdownhook " + e);
        }
    }
}
