package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppHelperTest {

	@Before
	public void setUp() {
		AppHelper.getInstance().initContext(RuntimeEnvironment.getApplication());
		AppHelper.settings = new HashMap<String, List<String>>();
		AppHelper.accounts.clear();
		synchronized (AppHelper.pendingItems) { AppHelper.pendingItems.clear(); }
	}

	/** What is set under one name is read under the others, saved to the active account's file and read back. */
	@Test
	public void settingsSurviveSaveAndReloadOfTheActiveAccount() {
		AppHelper.accounts.add(new ArrayList<String>(Arrays.asList("bob", "true", "softphonesettings_1_bob", "softphonecalllog_1_bob")));
		AppHelper.getInstance().setSetting("sipusername", "bob");
		AppHelper.getHelper().putString("password", "secret");
		assertEquals("bob", AppHelper.get().getString("sipusername"));
		assertTrue(AppHelper.settingsDirty);

		// PhoneService saves the store when idle; TabWidget loads it at start
		AppHelper.saveToFile(AppHelper.settings, AppHelper.getInstance().getSettingsFilePath());
		assertEquals("softphonesettings_1_bob", AppHelper.getInstance().getSettingsFileName());
		AppHelper.settings = new HashMap<String, List<String>>();
		assertEquals("", AppHelper.getInstance().getSetting("sipusername"));
		AppHelper.settings = AppHelper.loadSettings(AppHelper.getInstance().getSettingsFileName());

		assertEquals("secret", AppHelper.getInstance().getParameter("password"));
		assertEquals("bob", AppHelper.settings.get("sipusername").get(0));
	}

	/** A presence request goes out with the stored user filled in; its reply reaches the handler under its tag. */
	@Test
	public void requestReplyReachesHandlerUnderItsTag() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] query = new String[1];
		server.createContext("/presence", exchange -> {
			query[0] = exchange.getRequestURI().getRawQuery();
			byte[] body = "1001:online,1002:away".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			AppHelper.getInstance().setSetting("sipusername", "alice");
			AppHelper.getInstance().setSetting("presence_uri", "http://127.0.0.1:" + server.getAddress().getPort() + "/presence?user=[FROM]&numbers=[TO]");
			AppHelper.getInstance().requestPresence("1001,1002");

			long end = System.currentTimeMillis() + 10000;
			while (AppHelper.pendingItems.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("user=alice&numbers=1001%2C1002", query[0]);
			assertEquals(Arrays.asList("PRESENCE,1001:online,1002:away"), AppHelper.pendingItems);
		} finally {
			server.stop(0);
		}
	}
}
