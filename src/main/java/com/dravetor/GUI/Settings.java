package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Settings screen: one row per setting of AppHelper.settings (key -> [value, b, c, d, e]), each
 * edited in the dialog of its kind; the edit state below carries the row while its dialog is open.
 */
public class Settings extends ListActivity {
    public static Settings instance = null;
    public static Context context = null;
    public static Context appContext = null;
    static String createUserUrl = "";
    static String newUserRegResult = "";
    /**
     * The app's own paid state. Nothing in the app sets it.
     */
    static boolean paidUser = false;

    /**
     * Setting keys shown as rows, in list order; each has its sett_display_name_ string.
     */
    static final String[] KEYS = {"serveraddress_user", "sipusername", "password", "startonboot", "codec", "dtmfmode", "register",
            "registerinterval", "sendearlymedia", "transfertype", "playring", "autoanswer_forward", "proxyaddress", "voicemail",
            "mediaencryption", "use_fast_ice", "use_stun", "techprefix", "volumein", "volumeout", "prack", "ringtimeout", "calltimeout",
            "username", "displayname", "theme", "hidemyidentity", "signalingport", "rtpport", "jittersize", "forcewifi",
            "callforwardonbusy", "callforwardonreject", "rejectonvoipbusy", "usetunneling", "encryptionport", "androidvoicerecording",
            "loglevel", "log", "rejectonphonebusy", "proximitysensor", "aec_orig", "agc_orig", "denoise_orig", "silencesupress",
            "plc_orig", "filters", "callback_mode", "email", "chatsms", "savetocontacts", "extraoption", "call_access", "unlockphone",
            "audiorecorder", "audioplayer", "speakerphoneplayer", "speakerphoneoutput", "keepalive", "incomingcallalert", "setqos",
            "codecframecount", "doublesendrtp", "cfgcpuspeed", "cfgnetworkspeed", "accounts", "reset_settings", "autoignore",
            "ringtone", "changesptoring", "transport", "defmute", "automute", "autohold", "customsipheader", "checksrvrecords",
            "sendrtponmuted", "capabilityrequest", "dialerintegration", "devtest", "settobasefunctionality", "enableaudio",
            "screenrotation", "audiobufferlength", "p2p_uri", "callback_uri", "sms_uri", "balance_uri", "rating_uri",
            "displaynotification", "cpualwayspartiallock", "disablewbforpstn", "multiplecalls", "callback_accessnumber",
            "storecallhistory", "keepcallhistory", "keepdeviceawakeincall", "speakermode", "focusaudio", "useroutingapi",
            "hardwaremedia", "autousebluetooth", "nativefilterallow", "nativefilterblock", "integrateifwifionly", "cfgvideo",
            "video_profile", "use_h263", "use_h264", "vibrate", "video_fps", "setfinalcodec", "use_rport", "normalizenumber",
            "natopenpackets", "countryprefix"};

    String openedFrom = "";
    ProgressDialog progressDialog = null;
    CreateUserHandler handler = null;
    boolean closing = false;
    boolean saving = false;
    boolean initialized = false;
    boolean selectionSeen = false;
    int updateTimerTicks = 0;
    String sipUsername = "";
    String newUsername = "";
    String newPassword = "";
    // edit state of the row whose dialog is open
    String settingName = "";
    String settingValue = "";
    String valueB = "";
    String valueC = "";
    String valueD = "";
    String valueE = "";
    EditText serverAddressEdit = null;
    EditText usernameEdit = null;
    EditText passwordEdit = null;
    final ArrayList<HashMap<String, String>> settingRows = new ArrayList<HashMap<String, String>>();
    final ArrayList<String> rowKeys = new ArrayList<String>();

    public static boolean isPaidUser() {
        return paidUser;
    }

    /**
     * One row of the settings map: [value, b, c, d, e].
     */
    public static List<String> buildSettingValue(String value, String b, String e, String c, String d) {
        List<String> row = new ArrayList<String>();
        row.add(value == null ? "" : value);
        row.add(b == null ? "" : b);
        row.add(c == null ? "" : c);
        row.add(d == null ? "" : d);
        row.add(e == null ? "" : e);
        return row;
    }

    /**
     * Puts the default of every setting that is not in the map yet; existing values stay.
     */
    public static void loadDefaults(Context ctx) {
        try {
            List<String> keys = new ArrayList<String>(AppHelper.DEFAULTS.keySet());
            keys.addAll(Arrays.asList(KEYS));
            for (String key : keys) {
                if (AppHelper.settings.get(key) == null) {
                    AppHelper.settings.put(key, buildSettingValue(AppHelper.getSetting(key), "", "", "", ""));
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings LoadDefaults", t);
        }
    }

    public static void applyDefaults(Context ctx) {
        loadDefaults(ctx);
    }

    /**
     * Loads the active account's settings file, or the defaults when it has none.
     */
    public static void load(Context ctx) {
        try {
            if (AppHelper.fileExists(AppHelper.getInstance().getSettingsFileName())) {
                AppHelper.settings = AppHelper.loadSettings(AppHelper.getInstance().getSettingsFileName());
            } else {
                AppHelper.settings.clear();
            }
            loadDefaults(ctx);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings Load", t);
        }
    }

    /**
     * Drops every setting and puts the defaults back.
     */
    public static void resetState(Context ctx) {
        try {
            AppHelper.settings.clear();
            loadDefaults(ctx);
            if (instance != null) instance.refresh(0);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings ResetState", t);
        }
    }

    /**
     * Saves the map to the account's settings file, reloads AppSettings and restarts the SIP stack
     * so that it reads the new values.
     */
    public static void applySettings() {
        AppHelper.saveSettings(AppHelper.settings, AppHelper.getInstance().getSettingsFileName());
        AppSettings.refreshSettingsCache();
        if (PhoneService.instance != null) PhoneService.instance.RestartSipStack();
    }

    /**
     * An extra option is given as name=value and is stored as that setting.
     */
    public static void applyExtraOption(String option) {
        try {
            int eq = option.indexOf("=");
            if (eq > 0) AppHelper.getInstance().setSetting(option.substring(0, eq).trim(), option.substring(eq + 1).trim());
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings ApplyExtraOption", t);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            instance = this;
            context = this;
            appContext = getApplicationContext();
            AppHelper.registerActivity(this);
            setContentView(R.layout.settings);
            AppHelper.getInstance().log(5, "EVENT, settings created");
            handler = new CreateUserHandler(this);
            openedFrom = "";
            if (getIntent().getStringExtra("startedfrom") != null) openedFrom = getIntent().getStringExtra("startedfrom");
            loadDefaults(this);

            serverAddressEdit = (EditText) findViewById(R.id.login_srv);
            usernameEdit = (EditText) findViewById(R.id.login_username);
            passwordEdit = (EditText) findViewById(R.id.login_password);
            ((Button) findViewById(R.id.save_settings)).setOnClickListener(new SaveClickListener(this));
            ((Button) findViewById(R.id.discard_settings)).setOnClickListener(new SettingsDiscardListener(this));
            ((Button) findViewById(R.id.login_save_settings)).setOnClickListener(new SettingsSaveClickListener(this));
            ((Button) findViewById(R.id.login_discard_settings)).setOnClickListener(new SettingsDiscardAltListener(this));
            ((Button) findViewById(R.id.new_user_registration)).setOnClickListener(new SettingsNewUserListener(this));
            findViewById(R.id.login_forgotpassword).setOnClickListener(new ForgotPasswordClickListener(this));
            findViewById(R.id.btn_custom_url).setOnClickListener(new CustomUrlClickListener(this));

            // first start: the login form; from the menu: the full list
            if (openedFrom.equals("appstart")) {
                ((TextView) findViewById(R.id.settings_title)).setText(R.string.settings_title_login);
                serverAddressEdit.setText(AppHelper.getInstance().getSetting("serveraddress_user"));
                usernameEdit.setText(AppHelper.getInstance().getSetting("sipusername"));
                passwordEdit.setText(AppHelper.getInstance().getSetting("password"));
                findViewById(R.id.settings_list_container).setVisibility(View.GONE);
                findViewById(R.id.settings_footer).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.settings_title)).setText(R.string.settings_title);
                findViewById(R.id.login_layout).setVisibility(View.GONE);
                findViewById(R.id.new_user_registration_row).setVisibility(View.GONE);
            }
            refresh(0);
            PhoneService.settingsVisible = true;
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings create", t);
        }
    }

    protected void onDestroy() {
        try {
            super.onDestroy();
            AppHelper.getInstance().log(5, "EVENT, settings destroyed");
            PhoneService.settingsVisible = false;
            cleanUp();
            // saved at first start: the tabs that made way for this screen come back
            if (openedFrom.equals("appstart") && closing && !PhoneService.exitRequested)
                startActivity(new Intent(this, TabWidget.class));
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings destroy", t);
        }
        if (instance == this) instance = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                if (openedFrom.equals("appstart")) {
                    // "OnExitAlert"
                    builder.setTitle(getResources().getString(R.string.settings_exit_alert_title));
                    builder.setMessage(getResources().getString(R.string.settings_exit_alert_msg));
                    builder.setPositiveButton(getResources().getString(R.string.btn_exit), new SettingsExitConfirmListener(this));
                    builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new SettingsExitCancelListener(this));
                } else {
                    // "OnSettingsCloseAlert"
                    builder.setTitle(getResources().getString(R.string.settings_alert_title));
                    builder.setMessage(getResources().getString(R.string.settings_alert_msg));
                    builder.setPositiveButton(getResources().getString(R.string.btn_save), new SettingsCloseSaveListener(this));
                    builder.setNegativeButton(getResources().getString(R.string.btn_discard), new SettingsCloseDiscardListener(this));
                }
                builder.create().show();
                return true;
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings onKeyDown", t);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the rows from the settings map and scrolls to pos.
     */
    public final void refresh(int pos) {
        try {
            settingRows.clear();
            rowKeys.clear();
            for (int i = 0; i < KEYS.length; i++) {
                int nameId = getResources().getIdentifier("sett_display_name_" + KEYS[i], "string", getPackageName());
                if (nameId == 0) continue;
                List row = (List) AppHelper.settings.get(KEYS[i]);
                String value = row == null ? "" : (String) row.get(0);
                if (KEYS[i].equals("password") && value.length() > 0) value = "********";
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("display_name", getResources().getString(nameId));
                map.put("display_name_bold", value);
                int commentId = getResources().getIdentifier("sett_comment_short_" + KEYS[i], "string", getPackageName());
                map.put("comment", commentId == 0 ? "" : getResources().getString(commentId));
                map.put("sett_name", KEYS[i]);
                settingRows.add(map);
                rowKeys.add(KEYS[i]);
            }
            setListAdapter(new SettingsRowAdapter(this, settingRows, new String[]{"display_name", "display_name_bold", "comment", "sett_name"},
                    new int[]{R.id.display_name, R.id.display_name_bold, R.id.comment, R.id.sett_name}));
            ListView listView = getListView();
            if (pos > 0 && pos < settingRows.size()) listView.setSelection(pos);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings refresh", t);
        }
    }

    public final void refreshItem(int pos) {
        refresh(pos);
    }

    public final void reload() {
        refresh(getListView().getFirstVisiblePosition());
    }

    /**
     * Choice labels of a setting are its key__Label strings, in their declaration order; the
     * stored value is the choice's index.
     */
    final String[] choiceLabels(String key) {
        TreeMap<Integer, String> found = new TreeMap<Integer, String>();
        for (Field f : StringResourceIds.class.getFields()) {
            if (f.getName().startsWith(key + "__")) {
                try {
                    found.put(Integer.valueOf(f.getInt(null)), f.getName());
                } catch (Throwable t) {
                }
            }
        }
        String[] labels = new String[found.size()];
        int i = 0;
        for (String name : found.values()) {
            int id = getResources().getIdentifier(name, "string", getPackageName());
            labels[i++] = id == 0 ? name.substring(key.length() + 2).replace('_', ' ') : getResources().getString(id);
        }
        return labels;
    }

    protected void onListItemClick(ListView listView, View view, int position, long id) {
        try {
            super.onListItemClick(listView, view, position, id);
            String key = rowKeys.get(position);
            List row = (List) AppHelper.settings.get(key);
            if (row == null) row = buildSettingValue("", "", "", "", "");
            settingName = key;
            settingValue = (String) row.get(0);
            valueB = (String) row.get(1);
            valueC = (String) row.get(2);
            valueD = (String) row.get(3);
            valueE = (String) row.get(4);
            AppHelper.getInstance().log(5, "EVENT, settings onListItemClick " + key);
            if (key.equals("filters")) {
                startActivity(new Intent(this, Filters.class));
            } else if (key.equals("codec")) {
                showCodecDialog();
            } else if (key.equals("accounts")) {
                showUsernameDialog();
            } else if (key.equals("reset_settings")) {
                showResetDialog();
            } else if (key.equals("devtest")) {
                showCodecOptionsDialog();
            } else if (key.equals("aec_orig")) {
                showAecDialog();
            } else if (key.equals("serveraddress_user")) {
                showServerAddressDialog(position);
            } else if (choiceLabels(key).length > 0) {
                showChoiceDialog(choiceLabels(key));
            } else if (settingValue.equals("true") || settingValue.equals("false")) {
                showChoiceDialog(new String[]{"true", "false"});
            } else {
                showEditDialog(position);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings onListItemClick", t);
        }
    }

    /**
     * Text edit (1) for the keys its OK listener treats apart, generic value edit (11) for the rest.
     */
    private void showEditDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(((HashMap) settingRows.get(position)).get("display_name").toString());
        EditText input = new EditText(this);
        builder.setView(input);
        AlertDialog alert;
        if (settingName.equals("ringtimeout") || settingName.equals("calltimeout") || settingName.equals("sipusername")
                || settingName.equals("password") || settingName.equals("extraoption")) {
            if ((settingName.equals("ringtimeout") || settingName.equals("calltimeout")) && settingValue.endsWith("000"))
                settingValue = settingValue.substring(0, settingValue.length() - 3);
            if (settingName.equals("password")) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setText(settingValue.length() > 0 ? "********" : "");
            } else {
                input.setText(settingValue);
            }
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new SettingsEditOkListener(this, input, position));
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new SettingsTimeoutCancelListener(this));
            alert = builder.create();
            input.setOnFocusChangeListener(new DialogFocusListener(this, alert));
        } else {
            input.setText(settingValue);
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new SettingsValueOkListener(this, input, position));
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new SettingsCancelListener(this));
            alert = builder.create();
            input.setOnFocusChangeListener(new FocusShowKeyboardListener(this, alert));
        }
        alert.show();
    }

    /**
     * A spinner over the choices; the choice is stored when it is selected.
     */
    private void showChoiceDialog(String[] labels) {
        String[] values = new String[labels.length];
        for (int i = 0; i < labels.length; i++) values[i] = labels[0].equals("true") ? labels[i] : Integer.toString(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        for (int i = 0; i < values.length; i++) if (values[i].equals(settingValue)) spinner.setSelection(i);
        builder.setView(spinner);
        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new EmptyDialogListener(this));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CancelDialogListener2(this));
        AlertDialog alert = builder.create();
        selectionSeen = false;
        spinner.setOnItemSelectedListener(new SpinnerSelectListener(this, values, alert));
        alert.show();
    }

    private void showCodecDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.adialog_codecs, null);
        CheckBox optimal = (CheckBox) layout.findViewById(R.id.optimal);
        CheckBox pcmu = (CheckBox) layout.findViewById(R.id.pcmu);
        CheckBox pcma = (CheckBox) layout.findViewById(R.id.pcma);
        CheckBox gsm = (CheckBox) layout.findViewById(R.id.gsm);
        CheckBox ilbc = (CheckBox) layout.findViewById(R.id.ilbc);
        CheckBox speex = (CheckBox) layout.findViewById(R.id.speex);
        CheckBox speexWb = (CheckBox) layout.findViewById(R.id.speex_wb);
        CheckBox g729 = (CheckBox) layout.findViewById(R.id.g729);
        CheckBox[] boxes = {optimal, pcmu, pcma, gsm, ilbc, speex, speexWb, g729};
        String[] codes = {"-1", "1", "2", "3", "4", "5", "6", "8"};
        String[] priorities = new String[codes.length];
        String[] current = settingValue.split(",");
        for (int i = 0; i < priorities.length; i++) priorities[i] = i < current.length ? current[i].trim() : "";
        for (int i = 0; i < priorities.length; i++)
            for (int j = 0; j < codes.length; j++)
                if (priorities[i].equals(codes[j])) boxes[j].setChecked(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.sett_display_name_codec));
        builder.setView(layout);
        AlertDialog alert = builder.create();
        optimal.setOnClickListener(new OptimalCodecClickListener(this, optimal, pcmu, pcma, gsm, ilbc, speex, speexWb, g729, priorities,
                new String[]{"PCMU", "PCMA", "GSM", "iLBC", "SPEEX", "SPEEX_WB", "G.729"}, new String[]{"1", "2", "3", "4", "5", "6", "8"}));
        pcmu.setOnClickListener(new PcmuCheckListener(this, pcmu, optimal, priorities));
        pcma.setOnClickListener(new PcmaCheckListener(this, pcma, optimal, priorities));
        gsm.setOnClickListener(new GsmCheckListener(this, gsm, optimal, priorities));
        ilbc.setOnClickListener(new IlbcCheckListener(this, ilbc, optimal, priorities));
        speex.setOnClickListener(new SpeexCheckListener(this, speex, optimal, priorities));
        speexWb.setOnClickListener(new SpeexWbCheckListener(this, speexWb, optimal, priorities));
        g729.setOnClickListener(new G729CheckListener(this, g729, optimal, priorities));
        ((Button) layout.findViewById(R.id.btn_codec_ok)).setOnClickListener(new CodecListOkListener(this, priorities, alert));
        alert.show();
    }

    private void showUsernameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.dialog_ac_username));
        EditText input = new EditText(this);
        input.setText(AppHelper.getInstance().getSetting("sipusername"));
        builder.setView(input);
        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new UsernameOkListener(this, input));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new UsernameCancelListener(this));
        builder.create().show();
    }

    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.sett_display_name_reset_settings));
        builder.setMessage(getResources().getString(R.string.reset_settings_msg));
        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ResetSettingsOkListener(this));
        builder.setNeutralButton(getResources().getString(R.string.btn_reset_defaults), new ResetToDefaultsListener(this));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new ResetSettingsCancelListener(this));
        builder.create().show();
    }

    private void showCodecOptionsDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.adialog_devtest, null);
        int[] ids = {R.id.test_1, R.id.test_2, R.id.test_3, R.id.test_4, R.id.test_5, R.id.test_6, R.id.test_7, R.id.test_8, R.id.test_9};
        CheckBox[] b = new CheckBox[ids.length];
        String[] flags = settingValue.split(",");
        for (int i = 0; i < ids.length; i++) {
            b[i] = (CheckBox) layout.findViewById(ids[i]);
            b[i].setChecked(i < flags.length && flags[i].trim().equals("1"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.sett_display_name_devtest));
        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new CodecOptionsOkListener(this, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8]));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CodecOptionsCancelListener(this));
        builder.create().show();
    }

    /**
     * Echo cancellation modes auto, none, software, native, fast, decrease volume = -1..4.
     */
    private void showAecDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.adialog_aec, null);
        CheckBox auto = (CheckBox) layout.findViewById(R.id.aec_auto);
        CheckBox none = (CheckBox) layout.findViewById(R.id.aec_none);
        CheckBox soft = (CheckBox) layout.findViewById(R.id.aec_software);
        CheckBox nat = (CheckBox) layout.findViewById(R.id.aec_native);
        CheckBox fast = (CheckBox) layout.findViewById(R.id.aec_fast);
        CheckBox decrease = (CheckBox) layout.findViewById(R.id.aec_decrease_volume);
        String current = "," + settingValue.replace(" ", "") + ",";
        auto.setChecked(current.indexOf(",-1,") >= 0);
        none.setChecked(current.indexOf(",0,") >= 0);
        soft.setChecked(current.indexOf(",1,") >= 0);
        nat.setChecked(current.indexOf(",2,") >= 0);
        fast.setChecked(current.indexOf(",3,") >= 0);
        decrease.setChecked(current.indexOf(",4,") >= 0);
        if (!none.isChecked() && !soft.isChecked() && !nat.isChecked() && !fast.isChecked() && !decrease.isChecked()) auto.setChecked(true);
        none.setOnClickListener(new NoneOptionClickListener(this, none, auto, soft, nat, fast, decrease));
        soft.setOnClickListener(new SoftOptionClickListener(this, soft, auto, none, nat, fast, decrease));
        nat.setOnClickListener(new NativeOptionClickListener(this, nat, auto, none, soft, fast, decrease));
        fast.setOnClickListener(new FastOptionClickListener(this, fast, auto, none, soft, nat, decrease));
        decrease.setOnClickListener(new DecreaseOptionClickListener(this, decrease, auto, none, soft, nat, fast));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.sett_display_name_aec_orig));
        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new JitterOptionsOkListener(this, auto, none, soft, nat, fast, decrease));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CancelDialogListener2(this));
        builder.create().show();
    }

    private void showServerAddressDialog(int position) {
        View layout = LayoutInflater.from(this).inflate(R.layout.adialog_srvaddr, null);
        EditText input = (EditText) layout.findViewById(R.id.serveraddress);
        input.setText(settingValue);
        ((TextView) layout.findViewById(R.id.msg_field)).setText(getResources().getString(R.string.sett_comment_short_serveraddress_user));
        ((TextView) layout.findViewById(R.id.tv_srvaddr_help)).setText(getResources().getString(R.string.srvaddr_help));
        layout.findViewById(R.id.srvaddr_help).setOnClickListener(new HelpClickListener(this));
        ((LinearLayout) layout.findViewById(R.id.layout_voipprovider)).setOnClickListener(new VoipProviderClickListener(this));
        ((LinearLayout) layout.findViewById(R.id.layout_createaccount)).setOnClickListener(new CreateAccountClickListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.sett_display_name_serveraddress_user));
        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ServerAddressOkListener(this, input, position));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CancelDialogListener2(this));
        builder.create().show();
    }

    /**
     * The pro-version code dialog, offered where a paid feature was picked.
     */
    public final void showPaymentDialog() {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.adialog_proversion, null);
            EditText input = (EditText) layout.findViewById(R.id.pro_key);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.menu_proversion));
            builder.setView(layout);
            AlertDialog alert = builder.create();
            ((Button) layout.findViewById(R.id.btn_upgrade)).setOnClickListener(new UpgradeClickListener(this, input, alert));
            ((Button) layout.findViewById(R.id.btn_cancel)).setOnClickListener(new CancelDialogClickListener(this, alert));
            alert.show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings ShowPaymentDialog", t);
        }
    }

    public final void saveSettings() {
        try {
            if (saving) return;
            saving = true;
            AppHelper.getInstance().log(5, "EVENT, settings SaveSettings");
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.saving));
            SettingsSaveTask task = new SettingsSaveTask((byte) 0);
            task.settings = this;
            task.execute();
        } catch (Throwable t) {
            saving = false;
            AppHelper.getInstance().logError(2, "settings SaveSettings", t);
        }
    }

    /**
     * Provider 25 logs in before its settings are applied; without credentials the login fails.
     */
    public final String authenticate() {
        if (AppHelper.getInstance().getSetting("sipusername").length() <= 0 || AppHelper.getInstance().getSetting("password").length() <= 0)
            return "ERROR, " + getResources().getString(R.string.err_msg_4);
        return "";
    }

    public final void cleanUp() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            if (handler != null) handler.removeCallbacksAndMessages(null);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings CleanUp", t);
        }
    }

    /**
     * Puts back the settings last saved in the account's file.
     */
    public final void discardChanges() {
        try {
            cleanUp();
            if (AppHelper.fileExists(AppHelper.getInstance().getSettingsFileName()))
                AppHelper.settings = AppHelper.loadSettings(AppHelper.getInstance().getSettingsFileName());
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings DiscardChanges", t);
        }
    }

    public final void showError(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.warning));
            builder.setMessage(msg);
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new NoOpClickListener(this));
            builder.create().show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings ShowError", t);
        }
    }

    public final void showMessage(String msg) {
        try {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings ShowMessage", t);
        }
    }

    public final void showHelp() {
        String title = SipSettings.helpTitle;
        if (title == null || title.length() < 2) title = getResources().getString(R.string.menu_help);
        AppHelper.getInstance().showHelp(this, SipSettings.helpUrl, title);
    }

    /**
     * Creates an account on the provider's server when it has a create-user address, otherwise
     * opens the registration form.
     */
    public final void openCreateAccount() {
        if (createUserUrl != null && createUserUrl.trim().length() > 0) new CreateUserThread(this).start();
        else startNewUser();
    }

    public final void startNewUser() {
        startActivity(new Intent(this, NewUserReg.class));
    }

    /**
     * The registration request is under way: wait for its result (SettingsUpdateTask).
     */
    public final void onNewUserRegistered() {
        updateTimerTicks = 0;
        handler.postDelayed(new SettingsUpdateTask(this), 200);
    }

    public final void applyUpdate(String result) {
        try {
            if (result != null && result.length() > 0) showMessage(result);
            if (usernameEdit != null) usernameEdit.setText(AppHelper.getInstance().getSetting("sipusername"));
            if (passwordEdit != null) passwordEdit.setText(AppHelper.getInstance().getSetting("password"));
            refresh(0);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings ApplyUpdate", t);
        }
    }
}
