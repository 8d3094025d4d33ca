package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SipSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void parseWithDefault() {
        assertEquals(12, SipSettings.parseInt(" 12 ", 5));
        assertEquals(5, SipSettings.parseInt("", 5));
        assertEquals(5, SipSettings.parseInt("abc", 5));
        assertEquals(1, SipSettings.parseInt("true", 0));
        assertFalse(SipSettings.parseInt("0", true));
        assertTrue(SipSettings.parseInt("", true));
        assertEquals(180, SipSettings.a("x", 180L));
    }

    @Test
    public void addressParts() {
        assertEquals("pbx.example", SipSettings.getHost("sip:alice@pbx.example:5070", "d"));
        assertEquals(5070, SipSettings.getPort("pbx.example:5070", 5060));
        assertEquals(5060, SipSettings.getPort("pbx.example", 5060));
        assertEquals("pbx.example:5070", SipSettings.getServerPart("alice@pbx.example:5070", ""));
        assertEquals("d", SipSettings.getServerPart("pbx.example", "d"));
        SipSettings s = new SipSettings(context, null);
        assertEquals("alice", s.getUserPart("sip:alice@pbx.example", ""));
        assertTrue(s.isLanAddress("172.20.1.1"));
        assertFalse(s.isLanAddress("172.32.0.1"));
    }

    @Test
    public void tunnelAddressAsInt() {
        SipSettings s = new SipSettings(context, null);
        assertEquals(0x7f000001, SipSettings.z("sip:alice@127.0.0.1:5061"));
        assertEquals("192.168.1.20", s.p(SipSettings.z("192.168.1.20:443")));
        assertEquals(0, SipSettings.z(""));
    }

    @Test
    public void markersAndTokens() {
        SipSettings s = new SipSettings(context, null);
        assertEquals(" 7", s.extractBetween("OPTIONS x\r\nCSeq: 7\r\n", "\ncseq:", "\r", false));
        assertEquals("", s.extractBetween("abc", "x", "c", false));
        assertEquals("a", s.substringBefore("a\r\nb", "\r\n", false));
        assertEquals("last", s.substringBefore("last", "\r\n", false));
        assertEquals("", s.substringAfter("last", "\r\n", false));
        assertEquals("x", s.trimParam(" \"x\" "));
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
    public void contactLinesRoundTrip() {
        SipSettings s = new SipSettings(context, null);
        ContactEntry c = new ContactEntry();
        assertFalse(c.parse(",sip:x@y"));
        assertTrue(c.parse("Bob,sip:bob@pbx,+123,7,Online"));
        s.contacts.add(c);
        assertSame(c, s.findContact("7"));
        ContactEntry copy = new ContactEntry();
        assertTrue(copy.parse(c.serialize().trim()));
        assertEquals("Online", copy.presence);
    }

    @Test
    public void networkStateFollowsTheHostsLinks() {
        AccountSettings a = new AccountSettings(context, null);
        a.engine = new SipSettings(context, null);
        a.engine.startServices();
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
            AccountSettings a = new AccountSettings(context, null);
            a.engine = new SipSettings(context, null);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
            assertTrue(a.sendHttpRequestAsync(url, ""));
            assertTrue(SipCoreTest.await(() -> com.dravetor.GUI.AppHelper.pendingItems.contains("ANSWER,RESULT:pong, REQUEST:" + url + ",EOFANSWER")));
        } finally {
            server.stop(0);
        }
    }
}
