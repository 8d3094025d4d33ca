package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.CrashHandler;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The tab screen's menu, the accounts screen and the boot receiver, each through its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TabsJobsTest {
	Application app;
	PhoneService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHelper.getInstance().initContext(app);
		AppHelper.settings = new HashMap<String, List<String>>();
		AppHelper.accounts.clear();
		Settings.loadDefaults(app);
		AppHelper.getInstance().setSetting("sipusername", "alice");
		AppHelper.getInstance().setSetting("password", "alicepw");
		AppHelper.getInstance().setSetting("serveraddress_user", "127.0.0.1");
		AppHelper.getInstance().setSetting("register", "1");
		AppHelper.saveSettings(AppHelper.settings, AppHelper.getInstance().getSettingsFileName());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new SipSettings(app, null);
		service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1).get();
	}

	@After
	public void tearDown() {
		service.StopSipStack();
		PhoneService.instance = null;
		LogSender.sendRequested = false;
	}

	private ActivityController<TabWidget> openTabs() {
		ActivityController<TabWidget> tabs = Robolectric.buildActivity(TabWidget.class).setup();
		Robolectric.buildActivity(Phone.class).setup(); // the phone tab (Robolectric's TabHost starts no tab activities)
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		return tabs;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}

	@Test
	public void secondAccountIsAddedAndMadeDefault() {
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class).putExtra("startedfrom", "frommenu")).setup().get();
		shadowOf(settings.getListView()).performItemClick(settings.rowKeys.indexOf("accounts"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Accounts.class.getName(), started.getComponent().getClassName());

		ActivityController<Accounts> controller = Robolectric.buildActivity(Accounts.class, started).setup();
		Accounts accounts = controller.get();
		AppHelper.getInstance().setSetting("transport", "1"); // kept in the copy
		accounts.findViewById(R.id.add_account).performClick();
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.ac_username_filed)).setText("carol");
		((CheckBox) add.findViewById(R.id.clone_acc)).setChecked(true);
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, accounts.getListAdapter().getCount());
		assertEquals("alice", AppHelper.getInstance().getSetting("sipusername"));

		shadowOf(accounts.getListView()).performItemClick(0);
		controller.pause().stop().destroy();
		assertEquals("carol", AppHelper.getInstance().getSetting("sipusername"));
		assertEquals("1", AppHelper.getInstance().getSetting("transport"));

		SipStackWrapper before = service.sipStack;
		settings.findViewById(R.id.save_settings).performClick();
		idle();
		assertNotSame(before, service.sipStack);
		assertEquals("carol", ((List) AppHelper.loadList("softphoneaccounts").get(0)).get(0));
		// opened a second time, the accounts screen lists each account once
		assertEquals(2, Robolectric.buildActivity(Accounts.class).setup().get().getListAdapter().getCount());
	}

	@Test
	public void linkWithSettingsIsAppliedOnlyWhenConfirmed() {
		Robolectric.buildActivity(TabWidget.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sip:?sipusername=carol&password=carolpw"))).setup();
		assertEquals("alicepw", AppHelper.getInstance().getSetting("password"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("carol", AppHelper.getInstance().getSetting("sipusername"));
		assertEquals("carolpw", AppHelper.getInstance().getSetting("password"));
	}

	@Test
	public void reconnectAfterDisconnect() {
		TabWidget tabs = openTabs().get();
		SipStackWrapper first = service.sipStack;
		shadowOf(tabs).clickMenuItem(22);
		idle();
		assertEquals("1", AppHelper.getInstance().getSetting("register"));
		SipStackWrapper disconnected = service.sipStack;
		assertNotSame(first, disconnected);
		shadowOf(tabs).clickMenuItem(7);
		idle();
		assertNotSame(disconnected, service.sipStack);
	}

	@Test
	public void phoneToPhoneMenuOpensItsDialog() {
		TabWidget tabs = openTabs().get();
		shadowOf(tabs).clickMenuItem(2);
		assertEquals(app.getString(R.string.phone2phone_title), shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void exitStopsTheService() {
		ActivityController<TabWidget> tabs = openTabs();
		shadowOf(tabs.get()).clickMenuItem(6);
		assertTrue(tabs.get().isFinishing());
		tabs.pause().stop().destroy();
		assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void helpTurnsLoggingOnAndOpensTheLogViewer() {
		AppHelper.logLevel = 1;
		TabWidget tabs = openTabs().get();
		shadowOf(tabs).clickMenuItem(16);
		helpRow(R.id.layout_logstart).performClick();
		assertEquals(5, AppHelper.logLevel);
		assertEquals("true", AppHelper.getInstance().getSetting("log"));

		shadowOf(tabs).clickMenuItem(16);
		helpRow(R.id.layout_viewlog).performClick();
		assertEquals(LogViewer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private View helpRow(int id) {
		return ((ViewGroup) ShadowAlertDialog.getLatestDialog().findViewById(id)).getChildAt(0);
	}

	@Test
	public void crashIsOfferedAsACrashReportAtTheNextStart() {
		new CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		for (int i = 0; i < 20; i++) AppHelper.getInstance().log(1, "EVENT, tabs test line " + i);
		openTabs();
		AlertDialog report = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.adialog_report_title), shadowOf(report).getTitle());
		((EditText) ((ViewGroup) shadowOf(report).getView()).getChildAt(2)).setText("it closed");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// the worker thread may already have taken the request (sendRequested); the comment stays
		assertTrue(LogSender.comment.startsWith("it closed\r\n\r\nwpcrashlog:\r\ngexcept boom"));
		assertFalse(AppHelper.fileExists(AppHelper.CRASH_LOG));
	}

}
