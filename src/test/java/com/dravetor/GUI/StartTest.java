package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The program's start: TabWidget, the PhoneService it starts, the SIP stack registering at kamailio (ci/kamailio). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {

    @BeforeClass
    public static void kamailio() throws Exception {
        if (!new File("/tmp/kamailio-ci/kamailio.pid").exists()) {
            new ProcessBuilder("sh", "ci/kamailio/start.sh").inheritIO().start().waitFor();
        }
    }

    static ServiceController<PhoneService> service;
    static ActivityController<TabWidget> launcher;

    @After
    public void stop() {
        if (service != null) service.destroy();
        service = null;
    }

    /** The account as the Settings screen saves it, then the launcher; runs the main looper until the screen shows status, or ms pass. */
    static TabWidget start(String status, long ms) {
        return start(new Intent(RuntimeEnvironment.getApplication(), TabWidget.class), status, ms);
    }

    /** The same, the launcher opened with the given intent (a link, say). */
    static TabWidget start(Intent launch, String status, long ms) {
        AppHelper.setSetting("serveraddress_user", "127.0.0.1");
        AppHelper.setSetting("sipusername", "alice");
        AppHelper.setSetting("password", "alicepw");
        return launch(launch, status, ms);
    }

    /** The launcher on the account the settings hold. */
    static TabWidget launch(Intent launch, String status, long ms) {
        AppHelper.saveSettings(AppHelper.settings, AppHelper.getSettingsFileName());
        PhoneService.serviceRunning = false; // no service yet (screen tests before may have left it set)
        PhoneService.retryCounter = 0; // as a new process has it: the first balance poll goes at the first tick
        launcher = Robolectric.buildActivity(TabWidget.class, launch).setup();
        TabWidget tabs = launcher.get();
        // Robolectric's TabHost starts no tab activity: the host starts the first tab (Phone) the way Android's TabHost would.
        Robolectric.buildActivity(Phone.class, new Intent(tabs, Phone.class)).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(PhoneService.class, started).create().startCommand(0, 1);
        for (long t = 0; t < ms && !String.valueOf(tabs.statusView.getText()).startsWith(status); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SipSettings.sleep(20L);
        }
        return tabs;
    }

    /** A first start that has not passed the Settings screen: registered, with the call-log tab and the About tab on its page. */
    @Test
    public void licensedStartRegisters() {
        SipSettings.licenseLevel = 50;
        AppHelper.settings = new HashMap<String, List<String>>();
        TabWidget tabs = start("Registered", 15000);
        assertTrue(String.valueOf(tabs.statusView.getText()).startsWith("Registered."));
        assertTrue(PhoneService.instance.sipStack.isConnected());
        assertNotNull(shadowOf(tabs.tabHost).getSpecByTag("callog"));
        assertNotNull(shadowOf(tabs.tabHost).getSpecByTag("about"));
        AboutTab about = Robolectric.buildActivity(AboutTab.class).setup().get();
        assertEquals("http://127.0.0.1:8090/about", shadowOf((WebView) about.findViewById(R.id.abouttab_webview)).getLastLoadedUrl());
    }

    /** The provider edition's menu once started: recharge, phone-to-phone, callback, my account, and file transfer while its FTP address is set. */
    @Test
    public void menuOffersTheProviderJobsAndFileTransfer() {
        SipSettings.licenseLevel = 50;
        TabWidget tabs = start("Registered", 15000);
        Menu menu = new RoboMenu(tabs);
        tabs.onPrepareOptionsMenu(menu);
        for (int id : new int[]{0, 2, 3, 5, 31}) assertNotNull("menu item " + id, menu.findItem(id));
        shadowOf(tabs).clickMenuItem(31);
        assertEquals(FileTransfer.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlicensedStartIsRefused() {
        SipSettings.licenseLevel = 0;
        TabWidget tabs = start("Api not allowed", 5000);
        assertEquals("Api not allowed", String.valueOf(tabs.statusView.getText()));
        assertTrue(!PhoneService.instance.sipStack.isConnected());
    }

    @Test
    public void bootStartsTheServiceByName() {
        AppHelper.setSetting("sipusername", "alice");
        AppHelper.setSetting("password", "alicepw");
        AppHelper.setSetting("startonboot", "true");
        AppHelper.saveSettings(AppHelper.settings, AppHelper.getSettingsFileName());
        new StartOnBoot().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), started.getPackage());
    }
}
