package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SIP jobs of the phone against kamailio on 127.0.0.1:5060 (ci/kamailio), the other party being PeerAgent. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SipCoreTest {
    SipStackWrapper phone;

    @BeforeClass
    public static void kamailio() throws Exception {
        if (!new File("/tmp/kamailio-ci/kamailio.pid").exists()) {
            new ProcessBuilder("sh", "ci/kamailio/start.sh").inheritIO().start().waitFor();
        }
    }

    @After
    public void tearDown() {
        if (phone != null) phone.stop(true);
    }

    static boolean await(BooleanSupplier s) {
        for (int i = 0; i < 200; i++) {
            if (s.getAsBoolean()) return true;
            SipSettings.sleep(50L);
        }
        return false;
    }

    /** What SipStackWrapper.start() does, with the licensed state and the account set by this test first. */
    public static SipStackWrapper start(String user, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        SipStackWrapper w = new SipStackWrapper(ctx, null);
        AccountSettings a = new AccountSettings(ctx, w);
        w.stack = a;
        a.engine = new SipSettings(ctx, w);
        a.engine.setPhone(a);
        a.engine.licenseLevel = 50;
        a.engine.saveSetting("serveraddress", "127.0.0.1");
        a.engine.saveSetting("username", user);
        a.engine.saveSetting("password", password);
        a.start2();
        assertTrue("stack started", await(() -> a.callManager != null && a.callManager.state >= 2));
        return w;
    }

    @Test
    public void registersAndWrongPasswordIsRefused() {
        phone = start("alice", "alicepw");
        assertTrue(phone.stack.callManager.isRegistered());
        SipStackWrapper wrong = start("carol", "not-her-password");
        try {
            assertEquals(3, wrong.stack.callManager.state);
            assertTrue(wrong.stack.engine.lastRegisterError.startsWith("401"));
        } finally {
            wrong.stop(true);
        }
    }
}
