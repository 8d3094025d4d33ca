package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetor.GUI.AppHelper;
import java.io.File;
import java.util.HashMap;
import java.util.List;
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
        AppHelper.settings = new HashMap<String, List<String>>();
    }

    static boolean await(BooleanSupplier s) {
        for (int i = 0; i < 200; i++) {
            if (s.getAsBoolean()) return true;
            SipSettings.sleep(50L);
        }
        return false;
    }

    /** The program's start of the SIP stack (SipStackWrapper.start, as PhoneService calls it), licensed, with the account and the given settings saved as the Settings screen saves them; waits for the first REGISTER's outcome. */
    public static SipStackWrapper start(String user, String password, String... settings) {
        return start(50, user, password, settings);
    }

    /** The same at the given licence level, set before the start as the program's try sets it. */
    public static SipStackWrapper start(int level, String user, String password, String... settings) {
        AppHelper.setSetting("serveraddress_user", "127.0.0.1");
        AppHelper.setSetting("sipusername", user);
        AppHelper.setSetting("password", password);
        for (int i = 0; i + 1 < settings.length; i += 2) AppHelper.setSetting(settings[i], settings[i + 1]);
        SipSettings.licenseLevel = level;
        SipStackWrapper w = new SipStackWrapper(RuntimeEnvironment.getApplication(), null);
        w.start();
        await(() -> w.stack.callManager != null && w.stack.callManager.state >= 2);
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
