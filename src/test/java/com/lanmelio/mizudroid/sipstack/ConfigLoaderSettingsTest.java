package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saved settings reach the engine fields through ConfigLoader's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConfigLoaderSettingsTest {

    @Test
    public void savedKeysReachTheEngine() {
        Context context = RuntimeEnvironment.getApplication();
        SipSettings saved = new SipSettings(context, null);
        saved.saveSetting("loglevel", "5");
        saved.saveSetting("wpapilistenport", "7010");
        saved.saveSetting("enablepresence", "1");
        saved.saveSetting("proxyusername", "bob");
        saved.saveSetting("stunserveraddress", "stun.example:3478");

        SipSettings engine = new SipSettings(context, null);
        AccountSettings phone = new AccountSettings(context, null);
        new ConfigLoader(phone, engine).onInit();

        assertEquals(5, engine.logLevel);
        assertEquals(7010, SipSettings.apiTcpPort);
        assertEquals(1, SipSettings.presenceLevel);
        assertEquals("bob", engine.proxyUsername);
        assertEquals("stun.example:3478", engine.stunServerAddress);
    }
}
