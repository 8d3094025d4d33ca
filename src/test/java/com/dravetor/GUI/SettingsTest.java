package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Settings open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class).putExtra("startedfrom", "frommenu");
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    private AlertDialog clickRow(Settings settings, String key) {
        shadowOf(settings.getListView()).performItemClick(settings.rowKeys.indexOf(key));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void editedSettingIsSavedAndReadBack() {
        Settings settings = open();
        AlertDialog dialog = clickRow(settings, "ringtimeout");
        ((EditText) shadowOf(dialog).getView()).setText("30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30000", AppHelper.getInstance().getSetting("ringtimeout"));

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settings.saveSettings();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        List row = (List) AppHelper.loadSettings(AppHelper.getInstance().getSettingsFileName()).get("ringtimeout");
        assertEquals("30000", row.get(0));
    }

    /** An account made from the defaults: the server address dialog's OK stores the typed address. */
    @Test
    public void serverAddressIsSetOnAnAccountMadeFromDefaults() {
        AppHelper.settings = new HashMap<String, List<String>>();
        AlertDialog dialog = clickRow(open(), "serveraddress_user");
        ((EditText) dialog.findViewById(R.id.serveraddress)).setText("127.0.0.1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", AppHelper.getInstance().getSetting("serveraddress_user"));
    }

    @Test
    public void resetToDefaultsKeepsCredentials() {
        Settings settings = open();
        AppHelper.getInstance().setSetting("sipusername", "alice");
        AppHelper.getInstance().setSetting("transport", "2");
        clickRow(settings, "reset_settings").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", AppHelper.getInstance().getSetting("sipusername"));
        assertEquals("", AppHelper.getInstance().getSetting("transport"));
        assertEquals("1", AppHelper.getInstance().getSetting("codec"));
    }

    @Test
    public void g729IsRefusedToAnUnpaidUser() {
        Settings settings = open();
        AlertDialog dialog = clickRow(settings, "codec");
        CheckBox g729 = (CheckBox) shadowOf(dialog).getView().findViewById(R.id.g729);
        g729.performClick();
        assertFalse(g729.isChecked());
        assertEquals(settings.getString(R.string.g729_notpaid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedFilterRewritesADialledNumber() {
        Filters filters = Robolectric.buildActivity(Filters.class).setup().get();
        filters.findViewById(R.id.add_filter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView().findViewById(R.id.origval)).setText("00");
        ((EditText) shadowOf(dialog).getView().findViewById(R.id.replaceval)).setText("+");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00;+", PhoneService.GetParameter());
        assertEquals("+49301234", AppHelper.normalizeNumber("0049 30 1234"));
    }
}
