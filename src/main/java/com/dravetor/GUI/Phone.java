/*
 * Dial-pad screen: it builds the keypad, the number field and a ranked recent-calls list, and
 * turns a typed or picked number into a VoIP call, a native call, a callback request or a chat.
 * onCreate checks credentials per brand and then calls initViews, and onResume calls
 * populateRecents, which merges the stored call log into PhoneService.recents and fills
 * recentsData for the list adapter. callOnClick routes a call through AppSettings.callbackMode to
 * startCallActivity, callback or initiateNativeCall. Menu-style actions (voicemail, recharge, call
 * access, phone-to-phone) open a URL, a dialog or a call. State is shared through statics:
 * Phone.instance, PhoneService flags and lists, AppHelper.didList and the settings store, and most
 * methods catch Throwable and log it, so a failure ends only that step.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs hosted inside a parent activity: menu creation and selection are passed to getParent(), and
 * the back key and settings screens go through TabWidget.instance.
 */
public class Phone extends Activity {

    /**
     * Set to the running activity in onCreate and reset to null at the very end of onDestroy, so
     * other classes reach the dial pad only while it exists.
     */
    public static Phone instance = null;

    public ArrayAdapter adapter = null;
    /**
     * Dialed-number field; read by callOnClick, onChatClick and openFileTransfer, appended to by
     * putNumber, and cleared in onRestart.
     */
    public EditText numberInput;
    public int pendingCount = 0;
    public float scale = 0;
    public boolean pendingFlag = false;

    /**
     * Keypad keys; every one gets a touch listener in initViews, the digit keys also a long-click
     * listener, and with useSpacerFocus each gets a spacer background and a focus listener.
     */
    public ImageButton digitButton0 = null;
    public ImageButton digitButton1 = null;
    public ImageButton digitButton2 = null;
    public ImageButton digitButton3 = null;
    public ImageButton digitButton4 = null;
    public ImageButton digitButton5 = null;
    public ImageButton digitButton6 = null;
    public ImageButton digitButton7 = null;
    public ImageButton digitButton8 = null;
    public ImageButton digitButton9 = null;
    public ImageButton starButton = null;
    public ImageButton hashButton = null;

    /**
     * Set only for brand 39 inside initViews, before the numpad focus block that reads it.
     */
    boolean useSpacerFocus = false;

    boolean spareFlagU = false;
    boolean spareFlagV = false;
    boolean spareFlagW = false;
    boolean spareFlagX = false;
    boolean spareFlagY = false;
    boolean spareFlagZ = false;
    boolean spareFlagA = false;
    boolean spareFlagB = false;
    boolean spareFlagC = false;

    boolean spareFlagD = false;
    boolean spareFlagE = false;
    boolean spareFlagF = false;

    ImageButton callButton = null;
    /**
     * The four keypad rows are shown or hidden together, always opposite recentsRow, by
     * populateRecents.
     */
    TableRow dialpadRow1 = null;
    TableRow dialpadRow2 = null;
    TableRow dialpadRow3 = null;
    TableRow dialpadRow4 = null;

    /**
     * Recent-calls row and its list; recentsList gets an item click listener in initViews and a
     * fresh RecentCallsAdapter in onResume and onPause.
     */
    TableRow recentsRow = null;
    ListView recentsList = null;
    ImageView recentPresenceIcon = null;

    View mainView = null;

    /**
     * Number-selection widgets that initViews makes visible only for brand 39; didSpinner shows
     * field 4 of each AppHelper.didList entry.
     */
    LinearLayout didView = null;
    LinearLayout ratingLayout = null;
    TextView ratingView = null;
    Spinner didSpinner = null;
    TableRow didSeparatorRow = null;

    public static List pendingList = new ArrayList();
    /**
     * Fetched in initViews; putNumber uses it for a 50 ms buzz on each key press.
     */
    Vibrator vibrator = null;
    /**
     * Created lazily in onCreate, for brand 39 only, to post authPollRunnable.
     */
    Handler handler = null;
    int spareCount = 0;

    /**
     * Posted 60 ms after onCreate for brand 39; removeCallbacks runs just before the post so the
     * task is not queued twice on the same handler.
     */
    private Runnable authPollRunnable = new VrAuthPollTask(this);

    /**
     * Copied from AppSettings.sipUsername in onCreate, after the credential checks and just before
     * initViews.
     */
    public static String accountName = "";
    /**
     * Action extra passed to Chat, "sms" or "chat"; startChat sets it before calling
     * startChatActivity, so a value from an earlier call stays when no branch sets it.
     */
    public String chatAction = "";

    /**
     * Cleared at the end of populateDidList, after the spinner items are added and before its
     * selection listener is attached.
     */
    boolean didListBusy = false;

    /**
     * Rows for the recent-calls list, each a map with keys name, number, date and presence;
     * populateRecents refills it and RecentCallsAdapter binds those keys to the row views.
     */
    final ArrayList<HashMap<String, String>> recentsData = new ArrayList<HashMap<String, String>>();
    /**
     * Times of the last accepted recent-item and recent-menu clicks; any click less than 1000 ms
     * after one of these is ignored.
     */
    long lastRecentItemClickTime = 0;
    long lastRecentMenuClickTime = 0;

    // points used to rank the recent calls list
    final int recentBaseScore = 1200;
    /**
     * Added when the number's presence code in PhoneService.presenceMap is "3".
     */
    final int presenceBonusScore = 100;
    /**
     * Each log entry with a positive age earns exactly one of the age points below: under 1 hour,
     * under 5 hours, under 24 hours, under 7 days, under 30 days, under 90 days or under 360 days;
     * older entries get none.
     */
    final int lastHourScore = 70;
    final int lastFiveHoursScore = 50;
    final int lastDayScore = 40;
    final int lastWeekScore = 30;
    final int lastMonthScore = 20;
    final int lastQuarterScore = 10;
    final int lastYearScore = 3;
    /**
     * Added when field 3 of a log entry is anything other than "1".
     */
    final int notAnsweredScore = 10;
    final int minorBonusScore = 5;
    final int spareBonusScore = 10;

    /**
     * Debounces callOnClick: a press with text less than 1000 ms after the last accepted one is
     * dropped.
     */
    long lastCallOnClickTime = 0;
    /**
     * Reset to false in chooseCallAccess right after the dialog is shown and before its spinner
     * listener is attached.
     */
    boolean callAccessSelecting = false;
    /**
     * Reloaded from the call_access setting every time chooseCallAccess runs.
     */
    String callAccessNumber = "";

    /**
     * Sends a registration request that carries a per-install id and AppHelper.digest of that id
     * joined with the SIP username and password. The id is the current SipSettings.now() value
     * written as decimal text, created once and saved, so later launches reuse it while a
     * credential change alters only the digest. onCreate calls this for brand 40, and any failure
     * is only logged.
     */
    public static void registerKokotalk() {
        try {

            String simcardid = AppHelper.getInstance().getSetting("kokotalk_simcardid");

            // Only a missing or empty id is replaced, so once saved the value stays fixed across
            // launches.
            if (simcardid == null || simcardid.length() <= 0) {
                simcardid = Long.toString(SipSettings.now());

                AppHelper.getInstance().setSetting("kokotalk_simcardid", simcardid);
            }

            String requestUri = "https://203.0.113.10/CDRTool/mobile.php?action=reg&sim=" + simcardid + "&reg=" + AppHelper.digest(simcardid + AppSettings.sipUsername + AppSettings.password);
            AppHelper.getInstance().log(4, "EVENT, KokotalkGetToken action=reg request called");
            AppHelper.getInstance().requestUrl(requestUri, "", "", "", "", "kokotalk_reg");
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone KokotalkGetToken", t);
        }
    }

    /**
     * Marks entry socket of AppHelper.didList as used ("1") or not by writing field 3, then
     * reports the entry's field 1 and the flag through requestUrl. Entries hold id, did_id,
     * active, used and did in fields 0 to 4, as built from the auth response. With a null or empty
     * list nothing happens, and an out-of-range socket throws and is only logged.
     */
    public static void setDidUsed(int socket, String data) {
        try {
            if (AppHelper.didList != null && AppHelper.didList.size() > 0) {
                ((List) AppHelper.didList.get(socket)).set(3, data);

                String url = "https://api.didprovider.example/api/use_did?apikey=[MD5AUTH]&username=[USERNAME]&voipring_did_id=" + (String) ((List) AppHelper.didList.get(socket)).get(1) + "&used=" + data;
                AppHelper.getInstance().requestUrl(url, "", "", "", "", "vr_setuseddid");

                // Only the "1" case copies field 4 into the displayname setting; clearing the flag
                // leaves the display name as it was.
                if (data.equals("1")) AppHelper.getInstance().setSetting("displayname", (String) ((List) AppHelper.didList.get(socket)).get(4));
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone VR_SetUsedDid", t);
        }
    }

    /**
     * Chooses between SMS and in-app chat for the chat screen, then calls startChatActivity.
     * AppSettings.chatSms only matters when SipSettings.tR is set and AppSettings.smsUri is
     * non-empty: "1" forces sms, "2" forces chat, "0" asks the user for phone-like numbers, and
     * any other value opens nothing. In all remaining cases the action is chat.
     */
    private void startChat(String number, String message) {
        try {
            number = AppHelper.normalizeNumber(number);

            //set action for chat button but check if chat action should be sms for some as it should be a sms via text message
            if (SipSettings.tR) {
                if (AppSettings.smsUri != null && AppSettings.smsUri.length() > 0) {
                    if (AppSettings.chatSms.equals("1")) {
                        chatAction = "sms";

                        startChatActivity(number, message);
                    } else if (AppSettings.chatSms.equals("2")) {
                        chatAction = "chat";

                        startChatActivity(number, message);
                    } else if (AppSettings.chatSms.equals("0")) {
                        String nrCheck = number;

                        // Everything up to and including the first "+" is dropped before the
                        // pattern test, so a leading international prefix does not stop a match.
                        if (nrCheck.indexOf("+") >= 0) {
                            nrCheck = nrCheck.substring(nrCheck.indexOf("+") + 1, nrCheck.length());
                        }

                        // Example, if normalizeNumber leaves it unchanged: "+44 20 7946 0000"
                        // becomes "44 20 7946 0000", 15 digits and spaces, so the chat-or-SMS
                        // dialog appears; "user1" fails the 6 to 20 digits-or-spaces pattern and
                        // goes straight to chat, as does an empty number.
                        if (!nrCheck.matches("^[0-9 ]{6,20}$")) {
                            chatAction = "chat";

                            startChatActivity(number, message);
                        } else {
                            try {
                                String chatSmsMsg = this.getResources().getString(R.string.chat_sms_title);

                                AlertDialog.Builder adb = new AlertDialog.Builder(this);

                                LayoutInflater adbInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                                View eulayout = adbInflater.inflate(R.layout.adialog_chat_sms, (ViewGroup) findViewById(R.id.root_layout));

                                Button chatBtn = (Button) eulayout.findViewById(R.id.btn_chat);
                                AppHelper.getInstance().styleButton(this, chatBtn);
                                Button smsBtn = (Button) eulayout.findViewById(R.id.btn_sms);
                                AppHelper.getInstance().styleButton(this, smsBtn);

                                adb.setView(eulayout);

                                final AlertDialog alert = adb.create();

                                alert.setTitle(chatSmsMsg);
                                alert.setIcon(R.drawable.dropdown);
                                alert.show();

                                // The listeners are attached after show(); each receives this
                                // activity, the number, the message and the dialog itself.
                                chatBtn.setOnClickListener(new PhoneChatChoiceListener(this, number, message, alert));
                                smsBtn.setOnClickListener(new PhoneSmsChoiceListener(this, number, message, alert));
                            } catch (Throwable t) {
                                AppHelper.getInstance().logError(2, "phone ChooseChatOrSms", t);
                            }
                        }
                    }
                } else {
                    chatAction = "chat";

                    startChatActivity(number, message);
                }
            } else {
                chatAction = "chat";

                startChatActivity(number, message);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone StartChat", t);
        }
    }

    /**
     * Reads a public static int field of PhoneResourceIds by name through reflection and returns
     * its value, or 0 when the field is missing or cannot be read. modcount in the log message
     * tells the stage: 1 means the field lookup failed, 2 means reading its value failed.
     */
    private static int getResArrayId(String arrcall) {
        int arrid = 0;
        int modcount = 1;

        try {
            Field idField = PhoneResourceIds.class.getField(arrcall);

            modcount = 2;

            arrid = idField.getInt(null);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(3, "phone getResArrayId (" + Integer.toString(modcount) + ")", t);
        }

        return arrid;
    }

    /**
     * Starts a new ReConnectTask on each call; an error while starting it is logged and nothing
     * else happens.
     */
    public static void reconnect() {
        try {
            new ReConnectTask().execute();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone ReConnect", t);
        }
    }

    public static void doNothing() {

    }

    /**
     * Rebuilds AppHelper.didList from the vr_dids setting, whose records are separated by ";" and
     * whose fields are separated by ",", the form the auth response handler writes. A whole string
     * shorter than 5 characters leaves the list untouched; records shorter than 3 characters or
     * without exactly five fields are skipped. Example: "7,12,1,0,5550100;8,13,1,1,5550101;" gives
     * two five-field entries, the second marked used.
     */
    private static void loadDidsFromSettings() {
        try {
            String dids = AppHelper.getInstance().getSetting("vr_dids");

            if (dids != null && dids.length() >= 5) {
                String[] didElementsList = dids.split(";");

                if (didElementsList != null && didElementsList.length > 0) {
                    // The list is cleared only after the setting passed the length check, so a
                    // missing or short setting keeps the previous entries.
                    AppHelper.didList.clear();

                    for (int i = 0; i < didElementsList.length; i++) {
                        if (didElementsList[i] != null && didElementsList[i].length() >= 3) {
                            String[] didElements = didElementsList[i].split(",");

                            // Exactly five fields are required: a record with a sixth field is
                            // dropped whole, not cut down.
                            if (didElements != null && didElements.length == 5) {
                                List didList = new ArrayList();

                                for (int j = 0; j < didElements.length; j++) {
                                    didList.add(j, didElements[j]);
                                }

                                AppHelper.didList.add(didList);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone GetDidsFromSettings", t);
        }
    }

    /**
     * Fills didSpinner with field 4 of each AppHelper.didList entry and selects the first entry
     * whose field 3 is "1". When no entry is marked, or the marked one is entry 0, activeDid stays
     * 0 and setDidUsed(0, "1") runs, reporting entry 0 as used and copying its value into the
     * display name; with an empty list that call does nothing.
     */
    private void populateDidList() {
        try {
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            didSpinner.setAdapter(spinnerAdapter);

            int activeDid = 0;

            // Scans field 3 in list order; the first "1" wins and any later marked entries are
            // ignored.
            for (int i = 0; i < AppHelper.didList.size(); i++) {
                if (((String) ((List) AppHelper.didList.get(i)).get(3)).equals("1")) {
                    activeDid = i;
                    break;
                }
            }

            if (activeDid == 0) {
                setDidUsed(0, "1");
            }

            didSpinner.setSelection(activeDid);

            AppHelper.getInstance().log(5, "EVENT, PopulateDidlist vr_dids: " + AppHelper.getInstance().getSetting("vr_dids"));

            for (int n = 0; n < AppHelper.didList.size(); n++) {
                spinnerAdapter.add((String) ((List) AppHelper.didList.get(n)).get(4));
            }

            didListBusy = false;

            // Attached last, after the items are in place and didListBusy is cleared.
            didSpinner.setOnItemSelectedListener(new PhoneItemSelectedListener(this));
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone PopulateDidlist", t);
        }
    }

    /**
     * Click handler for the menu button on a recent-calls row; the row position is taken from the
     * button's parent view, and clicks less than 1000 ms after the last accepted one are ignored.
     * It opens ContactDetails by contact id when the number resolves to a contact and the stored
     * name is not just the number; otherwise it passes the raw number with fromclass "phone".
     */
    public void RecentMenuClickHandle(View v) {
        try {
            if (AppHelper.now() - lastRecentMenuClickTime >= 1000L) {
                lastRecentMenuClickTime = AppHelper.now();

                AppHelper.getInstance().log(5, "EVENT, phone RecentMenuClickHandle onclick");

                int id = recentsList.getPositionForView((View) v
                        .getParent());

                if (id >= 0 && id < PhoneService.recents.size()) {
                    String numberEditText = numberInput.getText().toString().trim();
                    int number = 0;

                    if (numberEditText != null) {
                        number = numberEditText.length();
                    }

                    String name = (String) ((List) PhoneService.recents.get(id)).get(0);
                    String num = (String) ((List) PhoneService.recents.get(id)).get(1);
                    String lookupContactId = Call.getContactIdFromNumber(num);

                    boolean notContact = false;

                    // Example: an entry stored as name "5550100" and number "5550100" counts as no
                    // contact even when a lookup id exists, so the number form of ContactDetails
                    // opens.
                    if ((name.equals(num) && num.length() > 0) || lookupContactId == null || lookupContactId.length() <= 0) {
                        notContact = true;
                    }

                    if (!notContact) {
                        Intent intent = new Intent(this, ContactDetails.class);
                        intent.putExtra("contact_id", lookupContactId);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ContactDetails.class);
                        intent.putExtra("fromclass", "phone");
                        intent.putExtra("number", num);
                        startActivity(intent);
                    }
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone RecentMenuClickHandle", t);
        }
    }

    /**
     * Starts a non-video VoIP call to field 1 of recents entry id. Clicks less than 1000 ms after
     * the last accepted one, ids outside the list and empty numbers do nothing; the click time is
     * stored before the range check.
     */
    public final void RecentOnListItemClick(int id) {
        try {
            if (AppHelper.now() - lastRecentItemClickTime >= 1000L) {
                AppHelper.getInstance().log(5, "EVENT, phone RecentOnListItemClick");

                lastRecentItemClickTime = AppHelper.now();

                if (id >= 0 && id < PhoneService.recents.size()) {
                    String num = (String) ((List) PhoneService.recents.get(id)).get(1);

                    if (num != null && num.length() > 0) {
                        startCallActivity(num, false);
                    }
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone RecentOnListItemClick", t);
        }
    }

    /**
     * Applies an auth response: it saves user_id and device_id, writes the current SIP username,
     * password and device id into fields 4, 5 and 6 of the first account whose field 1 is "true",
     * and rewrites the softphoneaccounts file. It then turns the dids.dids array into the vr_dids
     * setting and reloads the spinner through loadDidsFromSettings and then populateDidList. A
     * missing key makes getString or getJSONObject throw, which skips every later step, and the
     * account file is saved before the dids part is read.
     */
    public final void authenticateVoipring(String response) {
        try {
            if (response != null && response.length() > 0) {
                JSONObject responseJSON = new JSONObject(response);

                if (responseJSON.length() > 0) {
                    String userId = responseJSON.getString("user_id").trim();
                    String deviceId = responseJSON.getString("device_id").trim();

                    AppHelper.getInstance().setSetting("vr_user_id", userId);
                    AppHelper.getInstance().setSetting("vr_device_id", deviceId);

                    if (AppHelper.accountList != null && AppHelper.accountList.size() > 0) {
                        for (int i = 0; i < AppHelper.accountList.size(); i++) {
                            // Only the first account flagged "true" is updated; the loop stops
                            // there.
                            if (((String) ((List) AppHelper.accountList.get(i)).get(1)).equals("true")) {
                                ((List) AppHelper.accountList.get(i)).set(4, AppSettings.sipUsername);
                                ((List) AppHelper.accountList.get(i)).set(5, AppSettings.password);
                                ((List) AppHelper.accountList.get(i)).set(6, deviceId);
                                break;
                            }
                        }

                        // The old file is removed before saveList writes the whole account list
                        // again.
                        if (AppHelper.fileExists("softphoneaccounts")) {
                            AppHelper.deleteFile("softphoneaccounts");
                        }

                        AppHelper.saveList(AppHelper.accountList, "softphoneaccounts");
                    }

                    JSONObject dids = responseJSON.getJSONObject("dids");

                    if (dids != null && dids.length() > 0) {
                        JSONArray innerArray = dids.getJSONArray("dids");

                        if (innerArray != null && innerArray.length() > 0) {
                            // Each non-empty object becomes id,did_id,active,used,did followed by
                            // ";", the exact layout loadDidsFromSettings splits; empty objects add
                            // nothing.
                            String dids1 = "";

                            for (int i = 0; i < innerArray.length(); i++) {
                                JSONObject innerObject = innerArray.getJSONObject(i);

                                if (innerObject != null && innerObject.length() > 0) {
                                    dids1 += innerObject.getString("id");
                                    dids1 += "," + innerObject.getString("did_id");
                                    dids1 += "," + innerObject.getString("active");
                                    dids1 += "," + innerObject.getString("used");
                                    dids1 += "," + innerObject.getString("did");

                                    dids1 += ";";
                                }
                            }

                            // Saved even when every object in the array was empty, in which case
                            // the empty string makes loadDidsFromSettings keep the old list.
                            AppHelper.getInstance().setSetting("vr_dids", dids1);

                            loadDidsFromSettings();

                            populateDidList();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone VR_Auth", t);
        }
    }

    /**
     * Chooses how to place a callback for number. Brand 28, or a non-empty callbackUri that does
     * not start with "*" after trimming, opens that URI directly. Otherwise, when callbackUri is
     * shorter than 4 characters or the device is offline, it calls callbackAccessNumber natively
     * if that has 2 or more characters, else falls back to a VoIP call. A "*"-prefixed URI of 4 or
     * more characters while online opens a dialog whose OK goes to CallbackOkListener; "*123" is
     * such a case.
     */
    public final void callback(String number, Activity act) {
        try {
            AppHelper.getInstance().log(5, "EVENT, phone Callback onclick");

            if (SipSettings.brandId == 28) {
                AppHelper.getInstance().openUrl(this, AppSettings.callbackUri);
            } else if (AppSettings.callbackUri.length() > 0 && AppSettings.callbackUri.trim().indexOf("*") != 0) {
                AppHelper.getInstance().openUrl(this, AppSettings.callbackUri);
            } else {
                if (AppHelper.isOnline()) {

                    if (AppSettings.callbackUri == null || AppSettings.callbackUri.length() < 4) {
                        if (AppSettings.callbackAccessNumber == null || AppSettings.callbackAccessNumber.length() <= 1) {
                            startCallActivity(number, false);
                        } else {
                            initiateNativeCall(AppSettings.callbackAccessNumber);
                        }
                    } else {
                        String callbackTxt = act.getResources().getString(R.string.menu_callback);

                        AlertDialog.Builder adialogBuilder = new AlertDialog.Builder(act);
                        adialogBuilder.setCancelable(true);

                        LayoutInflater adbInflater = (LayoutInflater) act.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View eulayout = adbInflater.inflate(R.layout.adialog_callback, (ViewGroup) act.findViewById(R.id.root_layout));

                        EditText callback = (EditText) eulayout.findViewById(R.id.callback);
                        EditText destination = (EditText) eulayout.findViewById(R.id.destination);
                        TextView destinationLabel = (TextView) eulayout.findViewById(R.id.destination_label);

                        //set destination
                        if (AppSettings.callbackUri.indexOf("[BNUM]") > 0) {
                            destinationLabel.setVisibility(View.VISIBLE);
                            destination.setVisibility(View.VISIBLE);

                            destination.requestFocus();

                            if (number != null && number.trim().length() > 0) {
                                destination.setText(number.trim());
                            }

                            //get last callback value
                            String lastCallbackNumber = AppHelper.getInstance().getSetting("last_callback_nr");

                            if (lastCallbackNumber != null && lastCallbackNumber.length() > 0) {
                                callback.setText(lastCallbackNumber);
                            }
                        }

                        adialogBuilder.setView(eulayout);

                        adialogBuilder.setPositiveButton(act.getResources().getString(R.string.btn_ok),
                                new CallbackOkListener(this, callback, act, destination));
                        adialogBuilder.setNegativeButton(act.getResources().getString(R.string.btn_skip),
                                new CallbackCancelListener(this));

                        AlertDialog alert = adialogBuilder.create();
                        alert.setTitle(callbackTxt);
                        alert.setIcon(R.drawable.dropdown);
                        alert.show();
                    }
                } else {
                    // Offline, the dialog is never shown: the same access-number rule decides
                    // between a native call and a VoIP call.
                    if (AppSettings.callbackAccessNumber == null || AppSettings.callbackAccessNumber.length() <= 1) {
                        startCallActivity(number, false);
                    } else {
                        initiateNativeCall(AppSettings.callbackAccessNumber);
                    }
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone Callback", t);
        }
    }

    /**
     * Opens Chat for a non-empty number, passing chatAction and using the number as both the peer
     * id and its display name. An empty or null number opens the chat inbox instead and the
     * message is not passed on.
     */
    public final void startChatActivity(String number, String message) {
        try {
            AppHelper.getInstance().log(4, "EVENT, phone StartChatActivity");

            if (number != null && number.length() > 0) {
                Intent callScreenIntent = new Intent(this, Chat.class);
                callScreenIntent.putExtra("action", chatAction);

                callScreenIntent.putExtra("tofrom", number);
                callScreenIntent.putExtra("tofromname", number);
                callScreenIntent.putExtra("message", message);

                this.startActivity(callScreenIntent);
            } else {
                Intent callScreenIntent = new Intent(this, ChatInboxList.class);

                this.startActivity(callScreenIntent);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone StartChatActivity", t);
        }
    }

    /**
     * Starts the Call screen for an outgoing call to the number after AppHelper.normalizeNumber.
     * The video flag travels as the string "true" or "false", not as a boolean extra. onResume
     * also calls this with an empty number to return to a call in progress.
     */
    public final void startCallActivity(String number, boolean videocall) {
        try {
            AppHelper.getInstance().log(5, "EVENT, phone StartCallActivity");

            number = AppHelper.normalizeNumber(number);

            Intent callScreenIntent = new Intent(this, Call.class);

            callScreenIntent.putExtra("number", number);
            callScreenIntent.putExtra("type", "outgoing");

            if (videocall) {
                callScreenIntent.putExtra("isvideocall", "true");
            } else {
                callScreenIntent.putExtra("isvideocall", "false");
            }

            this.startActivity(callScreenIntent);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone StartCallActivity", t);
        }
    }

    /**
     * Handles the call button. With text in the field, it saves that text as the redial number and
     * picks a route, accepting one press per 1000 ms. With an empty field it puts the saved redial
     * number into the field instead of calling, so the next press dials it. With neither, only an
     * error message is logged.
     */
    public final void callOnClick(boolean videocall) {
        try {
            // Stamped on every press, before the debounce and empty checks, as 100 ms after the
            // current time.
            PhoneService.lastCallClickTime = SipSettings.now() + 100;

            AppHelper.getInstance().log(5, "EVENT, phone CallOnClick");

            String number = numberInput.getText().toString().trim();
            String redialNumber = AppHelper.getInstance().getSetting("redial");

            if (number != null && number.length() > 0) {
                // The stamp is taken only on accepted presses, so every press within 1000 ms of an
                // accepted one is dropped.
                if (AppHelper.now() - lastCallOnClickTime >= 1000L) {
                    lastCallOnClickTime = AppHelper.now();

                    AppHelper.getInstance().log(5, "EVENT, phone CallOnClick clicked");

                    // Saved before routing, so a press that ends in a dialog, a callback or an
                    // error still updates the redial number.
                    AppHelper.getInstance().setSetting("redial", number);

                    try {
                        AppHelper.getInstance().log(5, "EVENT, phone HandleCallabckMode");

                        // Callback routing applies only when a callback URI of 4 or more
                        // characters or an access number of 2 or more characters is set; otherwise
                        // the call always goes over VoIP. Modes: 0 is VoIP; 1 is VoIP if
                        // canUseVoip, else callback when offline or a choice dialog when online; 2
                        // is callback only when offline; 3 is callback whenever VoIP is unusable;
                        // 4 is always callback; any other value is VoIP.
                        if ((AppSettings.callbackUri != null && AppSettings.callbackUri.length() >= 4) ||
                                (AppSettings.callbackAccessNumber != null && AppSettings.callbackAccessNumber.length() >= 2)) {
                            if (AppSettings.callbackMode.equals("0")) {
                                startCallActivity(number, videocall);
                            } else if (AppSettings.callbackMode.equals("1")) {
                                if (AppHelper.canUseVoip(this)) {
                                    startCallActivity(number, videocall);
                                } else {
                                    if (!AppHelper.isOnline()) {
                                        callback(number, this);
                                    } else {
                                        // The user picks one of two call methods;
                                        // ChoiceDialogListener receives the number and the video
                                        // flag to act on the choice.
                                        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
                                        choiceDialog.setTitle(getResources().getString(R.string.callback_msg2));
                                        choiceDialog.setItems(new CharSequence[]{
                                                    getResources().getString(R.string.call_method_1),
                                                    getResources().getString(R.string.call_method_2)
                                                }, new ChoiceDialogListener(this, number, videocall));

                                        AlertDialog alert = choiceDialog.create();
                                        alert.show();
                                    }
                                }
                            } else if (AppSettings.callbackMode.equals("2")) {
                                if (!AppHelper.isOnline()) {
                                    callback(number, this);
                                } else {
                                    startCallActivity(number, videocall);
                                }
                            } else if (AppSettings.callbackMode.equals("3")) {
                                if (AppHelper.canUseVoip(this)) {
                                    startCallActivity(number, videocall);
                                } else {
                                    callback(number, this);
                                }
                            } else if (AppSettings.callbackMode.equals("4")) {
                                callback(number, this);
                            } else {
                                startCallActivity(number, videocall);
                            }
                        } else {
                            startCallActivity(number, videocall);
                        }
                    } catch (Throwable t) {
                        AppHelper.getInstance().logError(2, "phone HandleCallabckMode", t);
                    }
                }
            } else if (redialNumber != null && redialNumber.length() > 0) {
                numberInput.setText("");
                numberInput.append(redialNumber);
            } else {
                AppHelper.getInstance().log(1, getResources().getString(R.string.err_msg_1));
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone CallOnClick", t);
        }
    }

    /**
     * Requests SIP provisioning with the stored session_token through a JSON-RPC post and takes
     * registrar, username and password out of the reply by string slicing, not JSON parsing. It
     * returns "" after saving serveraddress_orig, kc_sipusername and kc_sippassword, or "ERROR, "
     * followed by a message. If an exception occurs it is logged and "" is returned.
     */
    public final String getKcProvisioning() {
        String errorStr = "";

        try {
            String kctoken = AppHelper.getInstance().getSetting("session_token");

            StringEntity entity = new StringEntity("{\"method\": \"getProvisioning\",\"params\":[\"" + kctoken + "\"]}");

            AppHelper httpAccess = AppHelper.getInstance();

            String result = httpAccess.postJsonRpc(entity);

            AppHelper.getInstance().logMessage("EVENT, phone KCGetProvisioning HTTP response received", 4);

            if (result == null || result.length() <= 0) {
                errorStr = "ERROR, " + getResources().getString(R.string.kc_err_msg_2);

                return errorStr;
            } else if (result.toLowerCase().indexOf("error") >= 0) {
                String errorMsg = result;

                int idx = errorMsg.indexOf(":");

                if (idx >= 0) {
                    errorMsg = errorMsg.substring(idx + 1);
                }

                int idx2 = errorMsg.indexOf(",");

                if (idx2 >= 0) {
                    errorMsg = errorMsg.substring(0, idx2);
                }

                errorMsg = errorMsg.replace("\"", "");

                errorStr = "ERROR, " + errorMsg;
            } else {
                String serverAddress = "";

                // Each value is the text between the first ":" after its key and the next ","; a
                // missing key or no later comma throws. Example: "registrar":"host1:5060", yields
                // the quoted host1:5060, the port is cut at the inner ":" and the quotes are
                // removed, leaving host1.
                serverAddress = result.substring(result.indexOf("registrar"));

                serverAddress = serverAddress.substring(serverAddress.indexOf(":") + 1, serverAddress.indexOf(","));

                if (serverAddress.indexOf(":") > 0) {
                    serverAddress = serverAddress.substring(0, serverAddress.indexOf(":"));
                }

                serverAddress = serverAddress.replace("\"", "");

                AppHelper.getInstance().setSetting("serveraddress_orig", serverAddress);

                String username = "";

                // Username and password are cut the same way but keep any ":" inside; a value
                // containing "," ends at that comma.
                username = result.substring(result.indexOf("username"));

                username = username.substring(username.indexOf(":") + 1, username.indexOf(","));

                username = username.replace("\"", "");

                AppHelper.getInstance().setSetting("kc_sipusername", username);

                String password = "";

                password = result.substring(result.indexOf("password"));

                password = password.substring(password.indexOf(":") + 1, password.indexOf(","));

                password = password.replace("\"", "");

                AppHelper.getInstance().setSetting("kc_sippassword", password);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(3, "phone KCGetProvisioning", t);
        }

        return errorStr;
    }

    /**
     * Shows num in the rating line only when number lookup is on and ratingUri has 4 or more
     * characters, the same condition initViews uses to show the rating layout; null or empty input
     * leaves the previous text.
     */
    public final void showRating(String num) {
        try {
            if (SipSettings.lookupMode > 0 && AppSettings.ratingUri.length() >= 4) {
                if (num != null && num.length() > 0) {
                    ratingView.setText(num);
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone ShowRatingWhyleType", t);
        }
    }

    /**
     * Inflates the phone layout and wires every control. Order matters: the AppHelper hooks run
     * before and after setContentView, and every findViewById call follows it, because before it
     * the views do not exist and the calls return null. Brand checks then adjust hints, hidden
     * buttons and input type, brand 39 shows the number spinner and fills it, and touch,
     * long-click and, for brand 39 only, focus listeners are attached to the keypad.
     */
    public final void initViews() {
        try {
            AppHelper.getInstance();
            AppHelper.beforeContentView(this);
            AppHelper.getInstance().prepareContext(this);

            setContentView(R.layout.phone);

            AppHelper.afterContentView(this);
            AppHelper.getInstance().prepareScreen(this);

            // Tells PhoneService the dial pad is on screen; onPause, onStop and onDestroy clear
            // the flag and onRestart sets it again.
            PhoneService.phoneVisible = true;

            TableLayout background1 = (TableLayout) findViewById(R.id.phone_background_1);
            AppHelper.getInstance().applyBackground(this, background1, 0);
            LinearLayout background2 = (LinearLayout) findViewById(R.id.phone_background_2);
            AppHelper.getInstance().applyBackground(this, background2, 0);

            numberInput = (EditText) findViewById(R.id.phonenumber);
            ratingLayout = (LinearLayout) findViewById(R.id.rating_layout);
            ratingView = (TextView) findViewById(R.id.rating_view);

            if (SipSettings.lookupMode > 0 && AppSettings.ratingUri.length() > 3) {
                ratingLayout.setVisibility(View.VISIBLE);
            }

            if (SipSettings.brandId == 25) {
                // TYPE_NULL stops the soft keyboard from opening for this field, so input comes
                // from the on-screen keypad.
                numberInput.setInputType(InputType.TYPE_NULL);
            }

            if (SipSettings.tR) {
                if (SipSettings.brandId != 16) {
                    numberInput.setHint("");
                }

                if (SipSettings.brandId == 31) {
                    numberInput.setHint("Phone Number or User Name");
                } else if (SipSettings.brandId == 27) {
                    numberInput.setHint("ABC");
                } else if (SipSettings.brandId == 34) {
                    numberInput.setHint(getResources().getString(R.string.label_phone_nr_customized_soyyophone));
                } else {
                    numberInput.setHint(getResources().getString(R.string.label_phone_nr_customized));
                }
            } else {
                numberInput.setHint(getResources().getString(R.string.label_phone_nr));
            }

            // The cursor is hidden; keypad presses reach the field through putNumber, which
            // appends at the end.
            numberInput.setCursorVisible(false);
            numberInput.addTextChangedListener(new NumberTextWatcher(this));

            digitButton0 = (ImageButton) findViewById(R.id.btn0);
            AppHelper.getInstance().styleImageButton(this, digitButton0, 0);
            digitButton1 = (ImageButton) findViewById(R.id.btn1);
            AppHelper.getInstance().styleImageButton(this, digitButton1, 0);
            digitButton2 = (ImageButton) findViewById(R.id.btn2);
            AppHelper.getInstance().styleImageButton(this, digitButton2, 0);
            digitButton3 = (ImageButton) findViewById(R.id.btn3);
            AppHelper.getInstance().styleImageButton(this, digitButton3, 0);
            digitButton4 = (ImageButton) findViewById(R.id.btn4);
            AppHelper.getInstance().styleImageButton(this, digitButton4, 0);
            digitButton5 = (ImageButton) findViewById(R.id.btn5);
            AppHelper.getInstance().styleImageButton(this, digitButton5, 0);
            digitButton6 = (ImageButton) findViewById(R.id.btn6);
            AppHelper.getInstance().styleImageButton(this, digitButton6, 0);
            digitButton7 = (ImageButton) findViewById(R.id.btn7);
            AppHelper.getInstance().styleImageButton(this, digitButton7, 0);
            digitButton8 = (ImageButton) findViewById(R.id.btn8);
            AppHelper.getInstance().styleImageButton(this, digitButton8, 0);
            digitButton9 = (ImageButton) findViewById(R.id.btn9);
            AppHelper.getInstance().styleImageButton(this, digitButton9, 0);
            starButton = (ImageButton) findViewById(R.id.btnast);
            AppHelper.getInstance().styleImageButton(this, starButton, 0);
            hashButton = (ImageButton) findViewById(R.id.btndiez);
            AppHelper.getInstance().styleImageButton(this, hashButton, 0);

            AppHelper.getInstance().styleNumpad(this);

            ImageButton showHideButton = (ImageButton) findViewById(R.id.btn_showhide_numpad);
            AppHelper.getInstance().styleImageButton(this, showHideButton, 0);
            callButton = (ImageButton) findViewById(R.id.btncall);
            AppHelper.getInstance().styleImageButton(this, callButton, 1);
            ImageButton chatButton = (ImageButton) findViewById(R.id.btnchat);
            AppHelper.getInstance().styleImageButton(this, chatButton, 0);
            ImageButton backspaceButton = (ImageButton) findViewById(R.id.btnbackspace);
            AppHelper.getInstance().styleImageButton(this, backspaceButton, 0);

            dialpadRow1 = (TableRow) findViewById(R.id.row_dialpad_1);
            dialpadRow2 = (TableRow) findViewById(R.id.row_dialpad_2);
            dialpadRow3 = (TableRow) findViewById(R.id.row_dialpad_3);
            dialpadRow4 = (TableRow) findViewById(R.id.row_dialpad_4);
            recentsRow = (TableRow) findViewById(R.id.row_recents);
            recentsList = (ListView) findViewById(R.id.listrecents);
            recentPresenceIcon = (ImageView) findViewById(R.id.presence_recent);
            mainView = findViewById(R.id.phone_main_view);
            didView = (LinearLayout) findViewById(R.id.did_view);
            didSpinner = (Spinner) findViewById(R.id.did_list);
            didSeparatorRow = (TableRow) findViewById(R.id.did_view_separator);

            // Brand 39 fills the spinner here from whatever AppHelper.didList already holds;
            // onCreate reloads that list from settings only after initViews returns.
            if (SipSettings.brandId == 39) {
                didView.setVisibility(View.VISIBLE);
                didSeparatorRow.setVisibility(View.VISIBLE);

                populateDidList();
            }

            if (SipSettings.brandId == 49) {
                showHideButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
                callButton.setBackgroundColor(Color.parseColor("#2A981B"));
            }

            if (SipSettings.brandId == 34) {
                chatButton.setVisibility(View.GONE);
                numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            if (SipSettings.brandId == 50) {
                chatButton.setImageResource(R.drawable.icon_recharge_dollar);
                numberInput.setHint("Phone number");
            }

            callButton.setOnClickListener(new CallButtonListener(this));
            showHideButton.setOnClickListener(new ToggleVisibilityListener(this));

            if (recentsList != null) {
                recentsList.setOnItemClickListener(new PhoneItemClickListener(this));
            }

            chatButton.setOnClickListener(new PhoneChatClickListener(this));
            backspaceButton.setOnClickListener(new BackspaceClickListener(this));
            backspaceButton.setOnLongClickListener(new BackspaceLongClickListener(this));

            // useSpacerFocus must be set here, before the numpad focus block further down reads
            // it.
            if (SipSettings.brandId == 39) {
                useSpacerFocus = true;

                callButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_call_selector_rounded));
            }

            digitButton0.setOnTouchListener(new Key0TouchListener(this));
            digitButton1.setOnTouchListener(new Key1TouchListener(this));
            digitButton2.setOnTouchListener(new Key2TouchListener(this));
            digitButton3.setOnTouchListener(new Key3TouchListener(this));
            digitButton4.setOnTouchListener(new Key4TouchListener(this));
            digitButton5.setOnTouchListener(new Key5TouchListener(this));
            digitButton6.setOnTouchListener(new Key6TouchListener(this));
            digitButton7.setOnTouchListener(new Key7TouchListener(this));
            digitButton8.setOnTouchListener(new Key8TouchListener(this));
            digitButton9.setOnTouchListener(new Key9TouchListener(this));
            starButton.setOnTouchListener(new KeyStarTouchListener(this));
            hashButton.setOnTouchListener(new KeyHashTouchListener(this));

            // Long presses: 0 gets PlusLongClickListener, 7, 8 and 9 get letter-group listeners,
            // and the star and hash keys get none.
            digitButton0.setOnLongClickListener(new PlusLongClickListener(this));
            digitButton1.setOnLongClickListener(new Key1LongClickListener(this));
            digitButton2.setOnLongClickListener(new Key2LongClickListener(this));
            digitButton3.setOnLongClickListener(new Key3LongClickListener(this));
            digitButton4.setOnLongClickListener(new Key4LongClickListener(this));
            digitButton5.setOnLongClickListener(new Key5LongClickListener(this));
            digitButton6.setOnLongClickListener(new Key6LongClickListener(this));
            digitButton7.setOnLongClickListener(new PqrsLongClickListener(this));
            digitButton8.setOnLongClickListener(new TuvLongClickListener(this));
            digitButton9.setOnLongClickListener(new WxyzLongClickListener(this));

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            // With spacer focus, each key swaps its styled background for the spacer drawable and
            // gets a focus listener; this block has its own catch, so a failure here is logged
            // without skipping the final log line.
            try {
                if (useSpacerFocus) {
                    digitButton0.setBackgroundResource(R.drawable.spacer);
                    digitButton0.setOnFocusChangeListener(new Key0FocusListener(this));
                    digitButton1.setBackgroundResource(R.drawable.spacer);
                    digitButton1.setOnFocusChangeListener(new Key1FocusListener(this));
                    digitButton2.setBackgroundResource(R.drawable.spacer);
                    digitButton2.setOnFocusChangeListener(new Key2FocusListener(this));
                    digitButton3.setBackgroundResource(R.drawable.spacer);
                    digitButton3.setOnFocusChangeListener(new Key3FocusListener(this));
                    digitButton4.setBackgroundResource(R.drawable.spacer);
                    digitButton4.setOnFocusChangeListener(new Key4FocusListener(this));
                    digitButton5.setBackgroundResource(R.drawable.spacer);
                    digitButton5.setOnFocusChangeListener(new Key5FocusListener(this));
                    digitButton6.setBackgroundResource(R.drawable.spacer);
                    digitButton6.setOnFocusChangeListener(new Key6FocusListener(this));
                    digitButton7.setBackgroundResource(R.drawable.spacer);
                    digitButton7.setOnFocusChangeListener(new Key7FocusListener(this));
                    digitButton8.setBackgroundResource(R.drawable.spacer);
                    digitButton8.setOnFocusChangeListener(new Key8FocusListener(this));
                    digitButton9.setBackgroundResource(R.drawable.spacer);
                    digitButton9.setOnFocusChangeListener(new Key9FocusListener(this));
                    starButton.setBackgroundResource(R.drawable.spacer);
                    starButton.setOnFocusChangeListener(new AstFocusListener(this));
                    hashButton.setBackgroundResource(R.drawable.spacer);
                    hashButton.setOnFocusChangeListener(new DiezFocusListener(this));
                }
            } catch (Throwable t) {
                AppHelper.getInstance().logError(2, "phone NumpadImageFocus", t);
            }

            AppHelper.getInstance().logMessage("EVENT, phone created", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone start phone activity", t);
        }
    }

    /**
     * Opens a VoicemailPickerDialog offering the given characters for a long-pressed key, anchored
     * to a new View that is not attached to the layout.
     */
    public final void showCharacterPicker(String characters) {
        try {
            AppHelper.getInstance().log(5, "EVENT, phone CharacterPicker dialpad " + characters + " onlongclick");

            final EditText nrEditText = new EditText(this);
            LinearLayout.LayoutParams nrEditTextProps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nrEditText.setLayoutParams(nrEditTextProps);

            View anchor = new View(this);

            VoicemailPickerDialog vmp = new VoicemailPickerDialog(this, this, anchor, characters);
            vmp.show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone CharacterPicker", t);
        }
    }

    /**
     * Opens FileTransfer, adding the trimmed field text as the destination extra only when it is
     * not empty.
     */
    public final void openFileTransfer() {
        try {
            String number = numberInput.getText().toString();

            if (number == null) {
                number = "";
            }

            number = number.trim();

            Intent callScreenIntent = new Intent(this, FileTransfer.class);

            if (number.length() > 0) {
                callScreenIntent.putExtra("destination", number);
            }

            this.startActivity(callScreenIntent);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone FileTransfer", t);
        }
    }

    /**
     * Adds a keypad character: it buzzes for 50 ms, empties a field holding only whitespace so the
     * character is not appended after spaces, appends the character, and passes the same text to
     * the SIP stack's sendDtmf whenever PhoneService and its stack exist.
     */
    public final void putNumber(String number) {
        try {
            AppHelper.getInstance().log(5, "EVENT, phone PutNumber dialpad onclick");

            vibrator.vibrate(50);

            String numberCheck = numberInput.getText().toString().trim();

            if (numberCheck == null || numberCheck.length() <= 0) {
                numberInput.setText("");
            }

            numberInput.append(number);

            if (PhoneService.instance != null && PhoneService.instance.sipStack != null) {
                PhoneService.instance.sipStack.sendDtmf(number);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone PutNumber", t);
        }
    }

    /**
     * Rebuilds the ranked recent-calls list and switches the screen between keypad and list. It
     * loads the saved call log while PhoneService.callHistoryLoaded is false, scores the first 500
     * log entries, merges entries by number, keeps the first ten distinct numbers, sorts them with
     * RecentsComparator and subscribes presence for numbers not yet in PhoneService.presenceMap.
     * It then shows the keypad when the list is empty, otherwise hides it and fills recentsData.
     * Brand 49 skips all of this.
     */
    public final void populateRecents() {
        try {
            if (SipSettings.brandId == 49) {
                return;
            }

            String syncNumbers = "";

            try {
                AppHelper.getInstance().log(5, "phone GetRecents started");

                if (PhoneService.recents != null) {
                    PhoneService.recents.clear();
                }

                // The old list is emptied before being replaced, so any code still holding it sees
                // no entries.
                PhoneService.recents = null;
                PhoneService.recents = new ArrayList();
                List resultList = new ArrayList();

                long currentTime = SipSettings.now();

                if (!PhoneService.callHistoryLoaded && AppHelper.fileExists(AppHelper.getInstance().getRecentsFileName())) {
                    PhoneService.callLog = AppHelper.loadList(AppHelper.getInstance().getRecentsFileName());

                    PhoneService.callHistoryLoaded = true;
                }

                if (PhoneService.callLog != null && PhoneService.callLog.size() > 0) {
                    // subList gives a view over PhoneService.callLog limited to its first 500
                    // entries.
                    if (PhoneService.callLog.size() > 500) {
                        resultList = PhoneService.callLog.subList(0, 500);
                    } else {
                        resultList = PhoneService.callLog.subList(0, PhoneService.callLog.size());
                    }

                    for (int i = 0; i < resultList.size(); i++) {
                        if (resultList.get(i) != null) {
                            List one = (List) resultList.get(i);

                            // Log entries hold name, number, time and answered flag in fields 0 to
                            // 3; entries with a blank number are skipped and give no points.
                            String count = "";

                            String parts = (String) one.get(1);

                            if (parts == null || parts.trim().length() <= 0) {
                                continue;
                            }

                            int pntnts = 0;

                            count = parts;
                            count = count.trim();

                            long strTimeCheck = 0;

                            try {
                                // An unreadable time leaves 0, so the age equals the current time
                                // and is too old to earn any age points.
                                strTimeCheck = Long.parseLong(((String) one.get(2)).trim());
                            } catch (Throwable t) {
                                AppHelper.getInstance().logError(2, "phone GetRecents convert duration", t);
                            }

                            long timeresult = currentTime - strTimeCheck;

                            if (timeresult > 0) {
                                // Only the entry processed while recents is still empty gets the
                                // base score. Example: first entry 30 minutes old, unanswered,
                                // presence "3": 1200 + 70 + 10 + 100 = 1380; a later log line for
                                // the same number, 2 days old and answered, adds 30, making 1410.
                                if (PhoneService.recents.size() == 0) {
                                    pntnts += recentBaseScore;
                                }

                                if (timeresult < 60L * 60 * 1000) {
                                    pntnts += lastHourScore;
                                } else if (timeresult < 5L * 60 * 60 * 1000) {
                                    pntnts += lastFiveHoursScore;
                                } else if (timeresult < 24L * 60 * 60 * 1000) {
                                    pntnts += lastDayScore;
                                } else if (timeresult < 7L * 24 * 60 * 60 * 1000) {
                                    pntnts += lastWeekScore;
                                } else if (timeresult < 30L * 24 * 60 * 60 * 1000) {
                                    pntnts += lastMonthScore;
                                } else if (timeresult < 3L * 30 * 24 * 60 * 60 * 1000) {
                                    pntnts += lastQuarterScore;
                                } else if (timeresult < 12L * 30 * 24 * 60 * 60 * 1000) {
                                    pntnts += lastYearScore;
                                }
                            }

                            // Presence points and collection apply when presenceLevel is positive
                            // or presence is enabled, but the subscription below runs only for
                            // presenceLevel above 0. Numbers missing from presenceMap are
                            // collected once per log line, so a repeated number can appear more
                            // than once.
                            if (SipSettings.presenceLevel > 0 || AppHelper.getInstance().isPresenceEnabled()) {
                                String inList = (String) PhoneService.presenceMap.get(count);

                                if (inList != null && inList.equals("3")) {
                                    pntnts = pntnts + presenceBonusScore;
                                }

                                if (!PhoneService.presenceMap.containsKey(count)) {
                                    if (syncNumbers.length() > 0) {
                                        syncNumbers += ",";
                                    }

                                    syncNumbers += count;
                                }
                            }

                            if (!((String) one.get(3)).equals("1")) {
                                pntnts += notAnsweredScore;
                            }

                            int isThere = -1;

                            // Linear search by number: a repeat adds its points to field 4 of the
                            // stored entry, and the stored name, time and answered flag stay those
                            // of the first occurrence.
                            for (int j = 0; j < PhoneService.recents.size(); j++) {
                                if (((String) ((List) PhoneService.recents.get(j)).get(1)).equals(count)) {
                                    isThere = j;
                                    break;
                                }
                            }

                            if (isThere >= 0) {
                                int oldPoints = 0;

                                try {
                                    oldPoints = Integer.parseInt((String) ((List) PhoneService.recents.get(isThere)).get(4));
                                } catch (Throwable t) {
                                    AppHelper.getInstance().logError(2, "phone GetRecents convert points", t);
                                }

                                oldPoints += pntnts;

                                ((List) PhoneService.recents.get(isThere)).set(4, Integer.toString(oldPoints));
                            } else {
                                // New recents entries hold name, number, time, answered flag and
                                // points as text, in fields 0 to 4.
                                List recentList = new ArrayList();
                                recentList.add(0, (String) one.get(0));
                                recentList.add(1, count);
                                recentList.add(2, (String) one.get(2));
                                recentList.add(3, (String) one.get(3));
                                recentList.add(4, Integer.toString(pntnts));

                                PhoneService.recents.add(recentList);
                            }
                        }
                    }

                    // The cut to ten happens before sorting, so it keeps the first ten distinct
                    // numbers in log order, not the ten with the most points.
                    if (PhoneService.recents.size() > 10) {
                        PhoneService.recents = PhoneService.recents.subList(0, 10);
                    }
                }

                PhoneService.recents.size();

                try {
                    // A sorting failure is logged on its own, so the list is still shown in its
                    // unsorted order.
                    Collections.sort(PhoneService.recents, new RecentsComparator(this));
                } catch (Throwable t) {
                    AppHelper.getInstance().logError(2, "phone SortRecents", t);
                }

                if (SipSettings.presenceLevel > 0) {
                    if (syncNumbers.length() > 0) {
                        // Dashes and parentheses are removed before the comma-separated numbers go
                        // to subscribePresence.
                        syncNumbers = syncNumbers.replace("-", "");
                        syncNumbers = syncNumbers.replace("-", "");
                        syncNumbers = syncNumbers.replace("-", "");
                        syncNumbers = syncNumbers.replace("(", "");
                        syncNumbers = syncNumbers.replace(")", "");

                        AppHelper.getInstance().subscribePresence(syncNumbers);
                    }
                }

                AppHelper.getInstance().log(5, "phone GetRecents finished");
            } catch (Throwable t) {
                AppHelper.getInstance().logError(2, "phone GetRecents", t);
            }

            AppHelper.getInstance().log(3, "EVENT, phone PopulateRecentsList started");

            if (PhoneService.recents == null || PhoneService.recents.size() <= 0) {
                recentsRow.setVisibility(View.GONE);
                dialpadRow1.setVisibility(View.VISIBLE);
                dialpadRow2.setVisibility(View.VISIBLE);
                dialpadRow3.setVisibility(View.VISIBLE);
                dialpadRow4.setVisibility(View.VISIBLE);
            } else {
                dialpadRow1.setVisibility(View.GONE);
                dialpadRow2.setVisibility(View.GONE);
                dialpadRow3.setVisibility(View.GONE);
                dialpadRow4.setVisibility(View.GONE);
                recentsRow.setVisibility(View.VISIBLE);

                recentsData.clear();

                for (int i = 0; i < PhoneService.recents.size(); i++) {
                    HashMap recentsMap = null;
                    recentsMap = new HashMap<String, String>();

                    String user = (String) ((List) PhoneService.recents.get(i)).get(1);
                    String presence = (String) PhoneService.presenceMap.get(user);

                    // Presence codes map to icons: "0" offline, "1" idle, "2" away, "3" available;
                    // no code gives the spacer drawable and any other code leaves the presence key
                    // unset.
                    if (presence != null && presence.length() > 0) {
                        if (presence.equals("0")) {
                            recentsMap.put("presence", R.drawable.presence_offline);
                        } else if (presence.equals("1")) {
                            recentsMap.put("presence", R.drawable.presence_idle);
                        } else if (presence.equals("2")) {
                            recentsMap.put("presence", R.drawable.presence_away);
                        } else if (presence.equals("3")) {
                            recentsMap.put("presence", R.drawable.presence_available);
                        }
                    } else {
                        recentsMap.put("presence", R.drawable.spacer);
                    }

                    String name = (String) ((List) PhoneService.recents.get(i)).get(0);
                    recentsMap.put("name", name);

                    // The number column is left blank when the name is just the number, so it is
                    // not shown twice.
                    if (name.equals(user)) {
                        recentsMap.put("number", "");
                    } else {
                        recentsMap.put("number", user);
                    }

                    String duration = (String) ((List) PhoneService.recents.get(i)).get(2);
                    // Field 2 is the call time in the same unit as SipSettings.now(), milliseconds
                    // by the age buckets above; a non-numeric value throws here and stops filling
                    // the rows.
                    String dateTime = AppHelper.formatDate(Long.parseLong(duration.trim()));

                    recentsMap.put("date", dateTime);

                    recentsData.add(recentsMap);
                }

                AppHelper.getInstance().log(3, "EVENT, phone PopulateRecentsList finished");
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone PopulateRecentsList", t);
        }
    }

    /**
     * Hands the number to the system phone app through a tel: URI: with CALL_PHONE granted,
     * ACTION_CALL places the call at once; without it, ACTION_DIAL opens the dialer with the
     * number filled in for the user to confirm.
     */
    public final void initiateNativeCall(String nativePhoneNumber) {
        try {
            AppHelper.getInstance().log(5, "EVENT, phone InitiateNativeCall");

            Intent dialerIntent = null;

            if (checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                dialerIntent = new Intent(Intent.ACTION_CALL);
            } else {
                dialerIntent = new Intent(Intent.ACTION_DIAL);
            }

            dialerIntent.setData(Uri.parse("tel:" + nativePhoneNumber));

            startActivity(dialerIntent);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone InitiateNativeCall", t);
        }
    }

    /**
     * Starts a chat with the trimmed field text, or with an empty number, which startChatActivity,
     * when reached, turns into the chat inbox.
     */
    public final void onChatClick() {
        try {
            String number = numberInput.getText().toString().trim();

            if (number != null && number.length() > 0) {
                startChat(number, "");
            } else {
                startChat("", "");
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone ChatOnClick", t);
        }
    }

    public final void showToast(String content) {
        try {
            Toast.makeText(this, content, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone ShowToast", t);
        }
    }

    /**
     * Voicemail key with brand-specific meanings: brand 25 shows a menu built from
     * AppHelper.moreMenuItems, brand 16 dials a fixed service number, the tV flag opens settings,
     * and all others call the voicemail setting, then SipSettings' voicemailAccount, and ask for a
     * number only when both are empty.
     */
    public final void onVoicemailClick() {
        try {
            if (SipSettings.brandId == 25) {
                try {

                    if (AppHelper.moreMenuItems == null || AppHelper.moreMenuItems.size() <= 0) {
                        showToast(getResources().getString(R.string.kc_err_msg_3));
                    } else {

                        // A sign-out item, its label followed by three empty fields, is appended
                        // only when no item already carries that label, so repeated calls add it
                        // once.
                        boolean noSignOut = true;

                        if (AppHelper.moreMenuItems == null) {
                            noSignOut = false;
                        }

                        if (AppHelper.moreMenuItems.size() > 0) {
                            for (int i = 0; i < AppHelper.moreMenuItems.size(); i++) {
                                String type = (String) ((List) AppHelper.moreMenuItems.get(i)).get(0);

                                // Matched by label text, so the check depends on the string
                                // resource for the current locale.
                                if (type.equals(getResources().getString(R.string.kc_sign_out))) {
                                    noSignOut = false;
                                }
                            }
                        }

                        if (noSignOut) {
                            List signOut = new ArrayList();
                            signOut.add(0, getResources().getString(R.string.kc_sign_out));
                            signOut.add(1, "");
                            signOut.add(2, "");
                            signOut.add(3, "");

                            AppHelper.moreMenuItems.add(signOut);
                        }

                        int size = AppHelper.moreMenuItems.size();

                        AlertDialog.Builder adialog = new AlertDialog.Builder(this);
                        adialog.setTitle(getResources().getString(R.string.kc_more_title));

                        // Dialog items are field 0 of each entry in list order, so a clicked index
                        // points to the entry at the same position.
                        CharSequence[] phoneList = new CharSequence[size];
                        for (int i = 0; i < size; i++) {
                            String type = (String) ((List) AppHelper.moreMenuItems.get(i)).get(0);
                            phoneList[i] = type;
                        }

                        adialog.setItems(phoneList, new KcMenuListener(this));
                        AlertDialog alert = adialog.create();
                        alert.show();
                    }
                } catch (Throwable t) {
                    AppHelper.getInstance().logError(2, "phone PickNumberForSMS", t);
                }
            } else if (SipSettings.brandId == 16) {
                String dialnumber = "1099";

                startCallActivity(dialnumber, false);
            } else if (SipSettings.tV) {
                if (TabWidget.instance != null) {
                    TabWidget.instance.startSettings("frommenu");
                }
            } else {
                String voicemail = AppHelper.getInstance().getSetting("voicemail");

                if (voicemail != null && voicemail.length() > 0) {
                    startCallActivity(voicemail, false);
                } else {
                    if (SipSettings.getInstance().voicemailAccount != null && SipSettings.getInstance().voicemailAccount.length() > 0) {
                        startCallActivity(SipSettings.getInstance().voicemailAccount, false);
                    } else {
                        try {
                            String emailSetupStr = this.getResources().getString(R.string.sett_display_name_voicemail);
                            String voicemailTxt = this.getResources().getString(R.string.voicemail_msg);

                            AlertDialog.Builder adb = new AlertDialog.Builder(this);
                            adb.setMessage(voicemailTxt);
                            adb.setCancelable(true);

                            // The entered text goes to VoicemailNumberOkListener on OK;
                            // SoftInputFocusListener gets the field and the dialog.
                            final EditText vm = new EditText(this);
                            final LinearLayout layout = new LinearLayout(this);
                            ViewGroup.LayoutParams vmProps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layout.setLayoutParams(vmProps);
                            vm.setLayoutParams(vmProps);

                            layout.setPadding(10, 0, 10, 0);

                            layout.addView(vm);
                            adb.setView(layout);

                            adb.setPositiveButton(getResources().getString(R.string.btn_ok),
                                    new VoicemailNumberOkListener(this, vm));
                            adb.setNegativeButton(getResources().getString(R.string.btn_cancel),
                                    new VoicemailCancelListener(this));

                            AlertDialog alert = adb.create();

                            alert.setTitle(emailSetupStr);
                            alert.setIcon(R.drawable.dropdown);
                            alert.show();

                            // Set after show() so the dialog spans the full screen width.
                            alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            vm.setOnFocusChangeListener(new SoftInputFocusListener(this, alert));
                        } catch (Throwable t) {
                            AppHelper.getInstance().logError(2, "phone SetVoceMailNumber", t);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone VoicemailOnClick", t);
        }
    }

    /**
     * Opens the recharge page. The listed brands always open rechargeUri in the browser path,
     * brands 39 and 50 open it inside the app titled Recharge, and every other brand opens it
     * unless it starts with "*" after trimming, in which case a dialog collects input for
     * CreditRechargeOkListener.
     */
    public final void creditRecharge() {
        try {
            if (SipSettings.brandId == 10 || SipSettings.brandId == 24 || SipSettings.brandId == 11 ||
                    SipSettings.brandId == 28 || SipSettings.brandId == 27 || SipSettings.brandId == 33 ||
                    SipSettings.brandId == 34 || SipSettings.brandId == 38 || SipSettings.brandId == 41 ||
                    SipSettings.brandId == 42) {
                AppHelper.getInstance().openUrl(this, AppSettings.rechargeUri);
            } else if (SipSettings.brandId == 39 || SipSettings.brandId == 50) {
                String url = AppSettings.rechargeUri;

                AppHelper.getInstance().openUrlInApp(this, url, "Recharge");
            } else {
                if (AppSettings.rechargeUri.trim().indexOf("*") != 0) {
                    AppHelper.getInstance().openUrl(this, AppSettings.rechargeUri);
                } else {
                    String accountDetailsStr = this.getResources().getString(R.string.credit_recharge_title);
                    String icrnumberTxt = this.getResources().getString(R.string.credit_recharge_msg);

                    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                    alertbox.setMessage(icrnumberTxt);
                    alertbox.setCancelable(true);

                    final EditText rrUrl = new EditText(this);
                    final LinearLayout rrLayout = new LinearLayout(this);
                    ViewGroup.LayoutParams rrUrlProps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rrLayout.setLayoutParams(rrUrlProps);
                    rrUrl.setLayoutParams(rrUrlProps);

                    rrLayout.setPadding(10, 0, 10, 0);

                    rrLayout.addView(rrUrl);
                    alertbox.setView(rrLayout);

                    alertbox.setPositiveButton(getResources().getString(R.string.btn_ok),
                            new CreditRechargeOkListener(this, rrUrl));
                    alertbox.setNegativeButton(getResources().getString(R.string.btn_cancel),
                            new CreditRechargeCancelListener(this));

                    AlertDialog alertDialog = alertbox.create();

                    alertDialog.setTitle(accountDetailsStr);
                    alertDialog.setIcon(R.drawable.dropdown);
                    alertDialog.show();

                    alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone CreditRecharge", t);
        }
    }

    /**
     * Opens p2pUri unless it starts with "*" after trimming; in that case a dialog with two number
     * fields, phoneA and phoneB, passes both to Phone2PhoneOkListener on OK.
     */
    public final void phone2Phone() {
        try {
            if (AppSettings.p2pUri.trim().indexOf("*") != 0) {
                AppHelper.getInstance().openUrl(this, AppSettings.p2pUri);
            } else {
                String accountDetailsStr = this.getResources().getString(R.string.phone2phone_title);
                AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

                LayoutInflater p2pInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View eulayout = p2pInflater.inflate(R.layout.adialog_p2p, (ViewGroup) findViewById(R.id.root_layout));

                EditText p2pA = (EditText) eulayout.findViewById(R.id.phoneA);
                EditText p2pB = (EditText) eulayout.findViewById(R.id.phoneB);

                alertbox.setView(eulayout);

                alertbox.setPositiveButton(getResources().getString(R.string.btn_ok),
                        new Phone2PhoneOkListener(this, p2pA, p2pB));
                alertbox.setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new Phone2PhoneCancelListener(this));

                AlertDialog alertDialog = alertbox.create();
                alertDialog.setTitle(accountDetailsStr);
                alertDialog.setIcon(R.drawable.dropdown);
                alertDialog.show();
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone Phone2Phone", t);
        }
    }

    /**
     * Calls the saved call_access number natively; when none is saved it shows a spinner of access
     * numbers and lets CallAccessSaveListener save and call the choice. The array to use is named
     * by the call_access_list string and resolved to an id through getResArrayId.
     */
    public final void chooseCallAccess() {
        try {
            callAccessNumber = AppHelper.getInstance().getSetting("call_access");

            if (callAccessNumber != null && callAccessNumber.length() > 0) {
                initiateNativeCall(callAccessNumber);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getResources().getString(R.string.callaccess_msg));

                String callaccesslist = getResources().getString(R.string.call_access_list).trim();

                // A 0 id from getResArrayId makes getStringArray throw, which ends the method in
                // its catch without showing a dialog.
                String[] callaccessArray = getResources().getStringArray(getResArrayId(callaccesslist));

                if (callaccessArray != null && callaccessArray.length > 0) {
                    String[] callaccessNrsArray = new String[callaccessArray.length];

                    for (int i = 0; i < callaccessArray.length; i++) {
                        if (callaccessArray[i] != null && callaccessArray[i].length() > 0) {
                            // Entries look like "number,label" and yield the text before the first
                            // comma: "08001234,City" gives "08001234". An entry without a comma is
                            // kept whole, except that at positions 0 and 1 the not-selected text
                            // becomes ""; null or empty entries leave null.
                            int idx = callaccessArray[i].indexOf(",");

                            if (idx >= 0) {
                                callaccessNrsArray[i] = callaccessArray[i].substring(0, idx);
                            } else {
                                if (i <= 1 && callaccessArray[i].equals(getResources().getString(R.string.arrays_not_selected))) {
                                    callaccessNrsArray[i] = "";
                                } else {
                                    callaccessNrsArray[i] = callaccessArray[i];
                                }
                            }
                        }
                    }

                    final LinearLayout accessLayout = new LinearLayout(this);
                    final Spinner accessSpinner = new Spinner(this);
                    ViewGroup.LayoutParams accessSpinnerProps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    accessLayout.setLayoutParams(accessSpinnerProps);

                    accessSpinner.setLayoutParams(accessSpinnerProps);

                    accessLayout.setPadding(10, 0, 10, 0);

                    ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    accessSpinner.setAdapter(spinnerAdapter);

                    // In this branch callAccessNumber is null or empty, so the spinner starts at
                    // position 0.
                    if (callAccessNumber != null && callAccessNumber.length() > 0) {
                        for (int i = 0; i < callaccessArray.length; i++) {
                            if (callAccessNumber.equals(callaccessNrsArray[i])) {
                                accessSpinner.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        accessSpinner.setSelection(0);
                    }

                    // Spinner items are the full entries, labels included, in the same order as
                    // callaccessNrsArray.
                    for (int i = 0; i < callaccessArray.length; i++) {
                        spinnerAdapter.add(callaccessArray[i]);
                    }

                    accessLayout.addView(accessSpinner);
                    alertDialogBuilder.setView(accessLayout);

                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.btn_save_and_call), new CallAccessSaveListener(this));
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CallAccessCancelListener(this));

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.setTitle(getResources().getString(R.string.callaccess_title));
                    alertDialog.setIcon(R.drawable.dropdown);
                    alertDialog.show();

                    // Reset after show() and before the spinner listener is attached; the listener
                    // gets the extracted numbers, indexed like the spinner items.
                    callAccessSelecting = false;

                    accessSpinner.setOnItemSelectedListener(new CallAccessSpinnerListener(this, callaccessNrsArray));
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone CallAccessNumber", t);
        }
    }

    /**
     * Entry point. Brand 25 only starts SessionCheckTask and does not call initViews here. With tR
     * set, missing credentials (a separate username and password pair for brand 32) open settings
     * and finish the activity before any view exists; without tR, missing username, password or
     * server only raise a warning. It then builds the views, marks a pending SIP stack start if
     * the service is not running, and for brand 39 schedules the auth poll and reloads the number
     * list; brand 40 sends the registration request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Published first, so other classes can reach this activity even if a later step
            // fails.
            instance = this;

            AppHelper.getInstance().logMessage("EVENT, phone onCreate", 5);

            if (SipSettings.brandId == 25) {
                try {
                    new SessionCheckTask(this).execute();
                } catch (Throwable t) {
                    AppHelper.getInstance().logError(2, "phone KCOnCreate", t);
                }
            } else {
                if (SipSettings.tR) {
                    if (SipSettings.brandId == 32) {
                        if (AppSettings.sipUsernameTalkTalkNow == null || AppSettings.sipUsernameTalkTalkNow.length() <= 0 || AppSettings.passwordTalkTalkNow == null || AppSettings.passwordTalkTalkNow.length() <= 0) {
                            if (TabWidget.instance != null) {
                                TabWidget.instance.startSettings("appstart");
                            }

                            // finish() followed by return ends onCreate before initViews, so no
                            // views are created in this case.
                            this.finish();

                            return;
                        }
                    } else if (AppSettings.sipUsername == null || AppSettings.sipUsername.length() <= 0 || AppSettings.password == null || AppSettings.password.length() <= 0) {
                        if (TabWidget.instance != null) {
                            TabWidget.instance.startSettings("appstart");
                        }

                        this.finish();

                        return;
                    }
                }

                if (!SipSettings.tR) {
                    boolean showWarning = false;
                    // The required server setting depends on kx: upperServer when it is set,
                    // serverAddressUser otherwise.
                    if (SipSettings.kx) {
                        if (AppSettings.sipUsername == null || AppSettings.sipUsername.length() <= 0
                                || AppSettings.password == null || AppSettings.password.length() <= 0
                                || AppSettings.upperServer == null || AppSettings.upperServer.length() <= 0) {
                            showWarning = true;
                        }
                    } else {
                        if (AppSettings.sipUsername == null || AppSettings.sipUsername.length() <= 0
                                || AppSettings.password == null || AppSettings.password.length() <= 0
                                || AppSettings.serverAddressUser == null || AppSettings.serverAddressUser.length() <= 0) {
                            showWarning = true;
                        }
                    }

                    if (showWarning) {
                        AppHelper.getInstance().showAlert(this, this.getResources().getString(R.string.warning), this.getResources().getString(R.string.warning_msg_1), true);
                    }
                }

                accountName = AppSettings.sipUsername;

                initViews();

                if (AppHelper.getInstance().getSetting("validprovisioning").equals("true")) {
                    SipSettings.tr = 4;
                    SipSettings.tG = 2;
                }

                // Only a flag is set here; starting the stack is left to the code that reads
                // sipStackStartPending.
                if (!PhoneService.serviceRunning) {
                    PhoneService.sipStackStartPending = true;
                }

                if (SipSettings.brandId == 39) {
                    try {
                        if (handler == null) {
                            handler = new Handler();
                        }

                        handler.removeCallbacks(authPollRunnable);
                        handler.postDelayed(authPollRunnable, 60L);
                    } catch (Throwable t) {
                        AppHelper.getInstance().logError(3, "phone VR_GetAuth", t);
                    }

                    // Reloads AppHelper.didList from settings after initViews has already filled
                    // the spinner from the list's earlier contents.
                    loadDidsFromSettings();
                }

                if (SipSettings.brandId == 40) {
                    registerKokotalk();
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone create", t);
        }
    }

    /**
     * Back key, first press only (not auto-repeat): when SipSettings.lY is 1 it sets
     * PhoneService.exitRequested, finishes and consumes the key; otherwise it sends the tab host
     * to the background and still lets the default handling run. Other keys go straight to the
     * default, and false is returned only after an exception.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (SipSettings.lY == 1) {
                    AppHelper.getInstance().log(5, "EVENT, phone back button exit");

                    PhoneService.exitRequested = true;

                    this.finish();

                    return true;
                } else {
                    AppHelper.getInstance().log(5, "EVENT, phone onKeyDown KEYCODE_BACK");

                    if (TabWidget.instance != null) {
                        AppHelper.getInstance().sendToBackground(TabWidget.instance, true);
                    }
                }
            }

            return super.onKeyDown(keyCode, event);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onKeyDown", t);
        }

        return false;
    }

    /**
     * The options menu is built by the parent activity; with no parent it is reported as shown
     * without adding items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return getParent() != null ? getParent().onCreateOptionsMenu(menu) : true;
    }

    /**
     * Selections go to the parent activity when there is one, otherwise to the default handling;
     * an exception yields false.
     */
    @Override
    public boolean onMenuItemSelected(int id, MenuItem item) {
        boolean result = false;

        try {
            if (getParent() != null) {
                result = getParent().onMenuItemSelected(id, item);
            } else {
                result = super.onMenuItemSelected(id, item);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onMenuItemSelected", t);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onActivityResult", t);
        }
    }

    /**
     * Returning from the stopped state clears the number field and marks the dial pad visible
     * again.
     */
    @Override
    protected void onRestart() {
        try {
            super.onRestart();

            PhoneService.phoneVisible = true;

            numberInput.setText("");

            AppHelper.getInstance().logMessage("EVENT, phone restarted", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onRestart", t);
        }
    }

    /**
     * Tells PhoneService the dial pad is no longer visible.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();

            PhoneService.phoneVisible = false;

            AppHelper.getInstance().logMessage("EVENT, phone stopped", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onStop", t);
        }
    }

    /**
     * Besides clearing the visibility flag, it sets a new adapter with recentsData emptied;
     * onResume refills the data through populateRecents.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();

            PhoneService.phoneVisible = false;

            AppHelper.getInstance().logMessage("EVENT, phone paused", 5);

            RecentCallsAdapter recentCalls = new RecentCallsAdapter(this, recentsData,
                    new String[]{"name", "number", "date", "presence"},
                    new int[]{R.id.name, R.id.number, R.id.date, R.id.presence_recent});

            recentsData.clear();

            if (recentsList != null) {
                recentsList.setAdapter(recentCalls);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onPause", t);
        }
    }

    /**
     * If PhoneService reports an ongoing call, sets Call.newIntentPending and reopens the call
     * screen with an empty number. It then creates a RecentCallsAdapter over recentsData,
     * refreshes the data with populateRecents and sets the adapter on the list with text filtering
     * off.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();

            AppHelper.getInstance().logMessage("EVENT, phone onResume", 5);

            if (PhoneService.checkIfInCall) {
                AppHelper.getInstance().logMessage("EVENT, phone onResume checkIfInCall = true, StartCallActivity called", 3);

                Call.newIntentPending = true;

                startCallActivity("", false);
            }

            RecentCallsAdapter recentCalls = new RecentCallsAdapter(this, recentsData,
                    new String[]{"name", "number", "date", "presence"},
                    new int[]{R.id.name, R.id.number, R.id.date, R.id.presence_recent});

            populateRecents();

            if (recentsList != null) {
                recentsList.setAdapter(recentCalls);

                recentsList.setTextFilterEnabled(false);
            }

            AppHelper.getInstance().logMessage("EVENT, phone resumed", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onResume", t);
        }
    }

    /**
     * super.onDestroy runs outside the try; instance is reset after the catch, so it is cleared
     * even when cleanup or logging fails.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            PhoneService.phoneVisible = false;

            AppHelper.cleanup();

            AppHelper.getInstance().logMessage("EVENT, phone destroyed", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onDestroy", t);
        }

        instance = null;
    }

    /**
     * Stores the time of any touch or key on this screen in PhoneService.lastUserInteraction.
     */
    @Override
    public void onUserInteraction() {
        try {
            PhoneService.lastUserInteraction = SipSettings.now();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(3, "phone onUserInteraction", t);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "phone onConfigurationChanged", t);
        }
    }
}
