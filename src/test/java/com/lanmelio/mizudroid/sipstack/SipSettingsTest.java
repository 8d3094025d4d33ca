package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dravetor.GUI.AppHelper;
import java.util.HashMap;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SipSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    SipStackWrapper phone;

    @BeforeClass
    public static void kamailio() throws Exception {
        SipCoreTest.kamailio();
    }

    @After
    public void tearDown() {
        if (phone != null) phone.stop(true);
        AppHelper.settings = new HashMap<String, List<String>>();
    }

    @Test
    public void settingsPersistInPrivateStorage() {
        SipSettings first = new SipSettings(context, null);
        first.saveSetting("lasttransport", 2);
        first.storeParameter("notsaved", "1");
        SipSettings second = new SipSettings(context, null);
        assertSame(second, SipSettings.getInstance());
        assertEquals("2", second.readSetting("lasttransport"));
        assertEquals("", second.readSetting("notsaved"));
        assertEquals("def", second.getStringSetting("notsaved", "def"));
    }

    @Test
    public void networkStateFollowsTheHostsLinks() {
        AccountSettings a = (phone = SipCoreTest.start("alice", "alicepw")).stack;
        assertTrue(a.getNetworkState() > 0);
        Shadows.shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        a.engine.periodicCheck();
        assertEquals(0, a.getNetworkState());
    }

    @Test
    public void asyncHttpAnswerReachesTheGui() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 4);
            x.getResponseBody().write("pong".getBytes());
            x.close();
        });
        server.start();
        try {
                AccountSettings a = (phone = SipCoreTest.start("alice", "alicepw")).stack;
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
            assertTrue(a.sendHttpRequestAsync(url, ""));
            assertTrue(SipCoreTest.await(() -> com.dravetor.GUI.AppHelper.pendingItems.contains("ANSWER,RESULT:pong, REQUEST:" + url + ",EOFANSWER")));
        } finally {
            server.stop(0);
        }
    }
}
