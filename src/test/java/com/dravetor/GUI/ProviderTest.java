package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.dravetor.stubs.ContactsStandInProvider;
import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that end at the provider's web API, against a private instance of stubs/provider on free ports. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProviderTest {
	static int port, ftpPort;
	static File dir;
	Application app;

	@BeforeClass
	public static void startProvider() throws Exception {
		startProvider(freePort());
	}

	/** An instance of its own on the given HTTP port (the FTP port free, a new data folder). */
	static void startProvider(int httpPort) throws Exception {
		port = httpPort;
		ftpPort = freePort();
		dir = Files.createTempDirectory("provider").toFile();
		restartProvider();
	}

	/** Starts the instance again on its ports and folder (the old one stopped): the new one reads the state the folder holds. */
	static void restartProvider() throws Exception {
		ProcessBuilder pb = new ProcessBuilder("sh", "stubs/provider/start.sh").inheritIO();
		pb.environment().put("PROVIDER_PORT", "" + port);
		pb.environment().put("PROVIDER_FTP_PORT", "" + ftpPort);
		pb.environment().put("PROVIDER_DATA", dir.getPath());
		pb.environment().put("PROVIDER_PIDFILE", dir + "/pid");
		pb.environment().put("PROVIDER_LOG", dir + "/log");
		assertEquals(0, pb.start().waitFor());
	}

	@AfterClass
	public static void stopProvider() throws Exception {
		ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(new File(dir, "pid").toPath())).trim())).ifPresent(ProcessHandle::destroy);
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
		AppHelper.getInstance().initContext(app);
		AppHelper.settings = new HashMap<String, List<String>>();
		// the defaults, on this instance's port
		for (String key : new String[]{"recharge_uri", "callback_uri", "sms_uri", "balance_uri", "new_user_reg_uri", "rating_uri", "api_uri",
				"credentials_uri", "portal_uri", "simreg_uri", "did_uri"})
			AppHelper.getInstance().setSetting(key, AppHelper.getInstance().getSetting(key).replace(":8090/", ":" + port + "/"));
		new File(dir, "state.json").delete(); // the provider as it starts: no accounts yet
		restartProvider();
	}

	@After
	public void tearDown() {
		new StartTest().stop();
		Phone.instance = null;
		AppHelper.settings = new HashMap<String, List<String>>();
		AppHelper.accounts.clear();
		SipSettings.brandId = 0;
	}

	/** From the program's start: the status line shows the credit, and after a recharge the service's next balance poll shows it raised. */
	@Test
	public void rechargeRaisesTheCreditInTheStatusLine() throws Exception {
		StartTest.kamailio();
		get("newuser?username=alice&password=alicepw");
		SipSettings.licenseLevel = 50;
		TabWidget tabs = StartTest.start("Registered", 15000);
		CallScreenTest.await(() -> String.valueOf(tabs.statusView.getText()).contains("Credit: 0.00 EUR"));

		new CreditRechargeOkListener(Phone.instance, edit("200200200")).onClick(null, 0);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Recharged 20.00 EUR"));
		for (int s = 0; s < 150 && !String.valueOf(tabs.statusView.getText()).contains("Credit: 20.00 EUR"); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the poll comes every 101 ticks (10 s, or 61 s idle)
			Thread.sleep(20);
		}
		assertTrue(String.valueOf(tabs.statusView.getText()).contains("Credit: 20.00 EUR"));
	}

	/** Brand 39: the device login at the start brings the DID list and the account's device id; switching away from the account and deleting it release that device. */
	@Test
	public void brand39DeviceIsLoggedInAndReleased() throws Exception {
		StartTest.kamailio();
		get("newuser?username=alice&password=alicepw&phone=4930111222");
		AppHelper.setSetting("brandid", "39");
		SipSettings.licenseLevel = 50;
		StartTest.start("Registered", 15000);
		Robolectric.buildActivity(Accounts.class).setup().destroy(); // the Accounts screen seen once: alice's row is kept
		CallScreenTest.await(() -> AppHelper.getInstance().getSetting("vr_device_id").length() > 0);
		String first = AppHelper.getInstance().getSetting("vr_device_id");
		new StartTest().stop();
		StartTest.start("Registered", 15000); // the next start logs the device in again, into alice's row
		CallScreenTest.await(() -> !AppHelper.getInstance().getSetting("vr_device_id").equals(first));
		String device = AppHelper.getInstance().getSetting("vr_device_id");
		assertEquals(device, AppHelper.accounts.get(0).get(6));
		assertEquals(1, AppHelper.didList.size());
		assertEquals("4930111222", AppHelper.didList.get(0).get(4));

		Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
		accounts.showAddAccountDialog();
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.ac_username_filed)).setText("alice2");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String released = "\"device\": \"" + device + "\",\n   \"used\": \"0\"";
		shadowOf(accounts.getListView()).performItemClick(0); // alice2 chosen: alice's device is released
		CallScreenTest.await(() -> state().split(released, -1).length == 2);
		shadowOf(Looper.getMainLooper()).idle();
		accounts.getListView().getChildAt(1).findViewById(R.id.delete_account).performClick(); // alice's row
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CallScreenTest.await(() -> state().split(released, -1).length == 3);
	}

	/** Brand 39 with two DIDs: choosing one on the Phone tab marks it used at the provider, the other unused, and makes it the display name. */
	@Test
	public void brand39ChosenDidIsUsed() throws Exception {
		StartTest.kamailio();
		get("newuser?username=alice&password=alicepw");
		JSONObject state = new JSONObject(state()); // the provider gives alice a second DID
		state.getJSONObject("accounts").getJSONObject("alice").put("dids", new JSONArray("[{id:'1',did_id:'101',active:'1',used:'0',did:'4930111222'},"
				+ "{id:'2',did_id:'102',active:'1',used:'0',did:'4930333444'}]"));
		Files.write(new File(dir, "state.json").toPath(), state.toString().getBytes("UTF-8"));
		restartProvider();
		AppHelper.setSetting("brandid", "39");
		SipSettings.licenseLevel = 50;
		StartTest.start("Registered", 15000);
		CallScreenTest.await(() -> AppHelper.didList.size() == 2 && didsUsed().equals("10")); // none used: the first is taken
		Phone.instance.didSpinner.setSelection(1);
		CallScreenTest.await(() -> didsUsed().equals("01"));
		assertEquals("4930333444", AppHelper.getInstance().getSetting("displayname"));
		Phone.instance.didSpinner.setSelection(0);
		CallScreenTest.await(() -> didsUsed().equals("10"));
		assertEquals("4930111222", AppHelper.getInstance().getSetting("displayname"));
	}

	/** The used flags of alice's DIDs at the provider. */
	private static String didsUsed() {
		try {
			JSONArray dids = new JSONObject(state()).getJSONObject("accounts").getJSONObject("alice").getJSONArray("dids");
			return dids.getJSONObject(0).getString("used") + dids.getJSONObject(1).getString("used");
		} catch (org.json.JSONException e) {
			return "";
		}
	}

	/** Brand 32: the provider login typed in Settings brings the SIP login from the provider, which the next start registers; a wrong one is refused and logged. */
	@Test
	public void brand32SipLoginComesFromTheProviderLogin() throws Exception {
		StartTest.kamailio();
		get("newuser?username=bob&password=bobpw");
		AppHelper.setSetting("brandid", "32");
		AppHelper.setSetting("serveraddress_user", "127.0.0.1");
		SipSettings.licenseLevel = 50;
		Intent launch = new Intent(app, TabWidget.class);
		StartTest.launch(launch, "", 0);
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class).putExtra("startedfrom", "frommenu")).setup().get();
		type(settings, "sipusername", "bob");
		type(settings, "password", "bobpw1");
		assertEquals("bob", AppHelper.getInstance().getSetting("sipusername_talktalknow"));
		new StartTest().stop();
		ShadowLog.clear();
		StartTest.launch(launch, "Registered", 6000);
		CallScreenTest.await(() -> ShadowLog.getLogsForTag("CommonGUI").stream().anyMatch(l -> l.msg.contains("can't get voip username and password")));
		assertEquals("", AppHelper.getInstance().getSetting("sipusername"));
		assertFalse(PhoneService.instance.sipStack != null && PhoneService.instance.sipStack.isConnected());
		new StartTest().stop();

		type(settings, "password", "bobpw");
		StartTest.launch(launch, "Registered", 0);
		CallScreenTest.await(() -> AppHelper.getInstance().getSetting("sipusername").equals("bob"));
		new StartTest().stop();
		TabWidget tabs = StartTest.launch(launch, "Registered", 15000);
		assertTrue(String.valueOf(tabs.statusView.getText()).startsWith("Registered"));
	}

	private void type(Settings settings, String key, String value) {
		shadowOf(settings.getListView()).performItemClick(settings.rowKeys.indexOf(key));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Brand 38: the start logs in at the provider's portal. */
	@Test
	public void brand38StartLogsInAtThePortal() throws Exception {
		StartTest.kamailio();
		get("newuser?username=alice&password=alicepw");
		AppHelper.setSetting("brandid", "38");
		SipSettings.licenseLevel = 50;
		StartTest.start("Registered", 15000);
		CallScreenTest.await(() -> state().contains("portal_login"));
	}

	/** Brand 40: the start registers the SIM, stores its token and then shows the credit; a registration the provider can't match stores none. */
	@Test
	public void brand40SimRegistrationStoresAToken() throws Exception {
		StartTest.kamailio();
		AppHelper.setSetting("brandid", "40");
		SipSettings.licenseLevel = 50;
		StartTest.start("Registered", 15000); // alice has no account at the provider yet
		CallScreenTest.await(() -> ShadowLog.getLogsForTag("CommonGUI").stream().anyMatch(l -> l.msg.contains("quillcall_reg error: error: unknown registration")));
		assertEquals("", AppHelper.getInstance().getSetting("kokotalk_token"));
		new StartTest().stop();

		get("newuser?username=alice&password=alicepw");
		TabWidget tabs = StartTest.start("Registered", 15000);
		CallScreenTest.await(() -> AppHelper.getInstance().getSetting("kokotalk_token").length() > 0);
		JSONObject alice = new JSONObject(state()).getJSONObject("accounts").getJSONObject("alice");
		assertEquals(AppHelper.getInstance().getSetting("kokotalk_simcardid"), alice.getString("sim"));
		assertEquals(AppHelper.getInstance().getSetting("kokotalk_token"), alice.getString("sim_token"));
		CallScreenTest.await(() -> String.valueOf(tabs.statusView.getText()).contains("Credit: 0.00 EUR"));
	}

	static String state() {
		try {
			return new String(Files.readAllBytes(new File(dir, "state.json").toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			return "";
		}
	}

	@Test
	public void newUserIsRegistered() throws Exception {
		NewUserReg reg = Robolectric.buildActivity(NewUserReg.class).setup().get();
		reg.usernameInput.setText("nina");
		reg.passwordInput.setText("nina1234");
		reg.emailInput.setText("nina@example.com");
		reg.fullNameInput.setText("Nina N");
		reg.privacyPolicyCheckBox.setChecked(true);
		reg.findViewById(R.id.create).performClick();
		waitFor(reg::isFinishing);
		assertEquals("nina", AppHelper.getInstance().getSetting("sipusername"));
		assertEquals(" Credit: 0.00 EUR", get("balance?username=nina&password=nina1234")); // the account the screen asked for exists
	}

	/** The rate of the number being typed shows under it, from the third digit. */
	@Test
	public void rateIsLookedUpWhileANumberIsTyped() throws Exception {
		AppSettings.refreshSettingsCache();
		Phone phone = Robolectric.buildActivity(Phone.class).setup().get();
		phone.numberInput.setText("4930");
		waitFor(() -> String.valueOf(phone.ratingView.getText()).startsWith("Germany 0.0200 EUR"));
	}

	/** From the program's start with logging on: the report goes to the FTP address the settings give, with the log lines. */
	@Test
	public void problemReportIsUploaded() throws Exception {
		StartTest.kamailio();
		AppHelper.setSetting("ftp_addr", "ftp://report:report@127.0.0.1:" + ftpPort + "/FILENAME");
		AppHelper.setSetting("log", "true");
		SipSettings.licenseLevel = 50;
		StartTest.start("Registered", 15000);
		for (int i = 0; i < 20; i++) AppHelper.getInstance().log(4, "EVENT, provider test line " + i);

		new ProblemReportClickListener(AppHelper.getInstance(), edit(""), edit("no audio after answer"), Phone.instance).onClick(null, 0);
		File reports = new File(dir, "reports");
		CallScreenTest.await(() -> reports.list().length > 0);
		String report = new String(Files.readAllBytes(reports.listFiles()[0].toPath()), "UTF-8");
		assertTrue(report.startsWith("Problem report: no audio after answer"));
		assertTrue(report.contains("provider test line 19"));
	}

	private EditText edit(String text) {
		EditText e = new EditText(app);
		e.setText(text);
		return e;
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + port + "/" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
