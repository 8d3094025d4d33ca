/*
 * Keeps app settings in public static fields. refreshSettingsCache fills them from AppHelper's
 * settings store, one key per field. Until the first refresh, they keep their initial false,
 * empty-string or null values. save() re-runs that refresh, then sets
 * LogSender.saveSettingsRequested and clears AppHelper.settingsDirty, so new values must already
 * be in the store before save() is called.
 */
package com.dravetor.GUI;

import com.lanmelio.mizudroid.sipstack.SipSettings;

public final class AppSettings {
    /**
     * The only boolean in the cache. refreshSettingsCache sets it true only when the stored
     * androidvoicerecording value is exactly the string "true", so values such as "TRUE" or "1"
     * leave it false.
     */
    public static boolean voiceRecordingEnabled = false;
    /**
     * The string fields start as empty strings and, after a refresh, hold whatever getSetting
     * returned for their key.
     */
    public static String sipUsername = "";
    public static String password = "";
    public static String serverAddressOrig = "";
    public static String serverAddressUser = "";
    public static String appName = "";
    public static String providerUri = "";
    public static String accountUri = "";
    public static String rechargeUri = "";
    public static String p2pUri = "";
    public static String callbackUri = "";
    public static String smsUri = "";
    public static String balanceUri = "";
    public static String ratingUri = "";
    public static String callAccessList = "";
    public static String chatSms = "";
    public static String callbackMode = "";
    public static String callbackAccessNumber = "";
    public static String nativeFilterAllow = "";
    public static String nativeFilterBlock = "";
    public static String screenRotation = "";
    public static String integrateIfWifiOnly = "";
    public static String displayNotification = "";
    public static String startOnBoot = "";
    public static String videoProfile = "";
    public static String sipUsernameTalkTalkNow = "";
    public static String passwordTalkTalkNow = "";
    public static String storeCallHistory = "";
    public static String countryPrefix = "";
    /**
     * refreshSettingsCache never assigns this array, so it stays null unless other code sets it.
     */
    public static String[] stringList = null;
    public static String upperServer = "";
    public static String messagePopup = "";
    public static String header = "";
    public static String footer = "";
    public static String advertisement = "";
    public static String extraMenuUrl = "";
    public static String extraMenuText = "";
    public static String firstStart = "";
    public static String helpUrl = "";
    public static String helpText = "";

    /**
     * The whole body sits in one try block. Any exception at any step is logged, and every field
     * after that step keeps its previous value. One example is getSetting returning null for
     * androidvoicerecording, which makes equals throw.
     */
    public static void refreshSettingsCache() {
        try {
            AppHelper.getInstance().logMessage("EVENT, settings cache refreshed", 5);
            if (AppHelper.getInstance().getSetting("androidvoicerecording").equals("true"))
                voiceRecordingEnabled = true;
            else
                voiceRecordingEnabled = false;
            sipUsername = AppHelper.getInstance().getSetting("sipusername");
            password = AppHelper.getInstance().getSetting("password");
            serverAddressOrig = AppHelper.getInstance().getSetting("serveraddress_orig");
            serverAddressUser = AppHelper.getInstance().getSetting("serveraddress_user");
            appName = AppHelper.getInstance().getSetting("app_name");
            providerUri = AppHelper.getInstance().getSetting("provider_uri");
            accountUri = AppHelper.getInstance().getSetting("account_uri");
            rechargeUri = AppHelper.getInstance().getSetting("recharge_uri");
            p2pUri = AppHelper.getInstance().getSetting("p2p_uri");
            callbackUri = AppHelper.getInstance().getSetting("callback_uri");
            smsUri = AppHelper.getInstance().getSetting("sms_uri");
            balanceUri = AppHelper.getInstance().getSetting("balance_uri");
            ratingUri = AppHelper.getInstance().getSetting("rating_uri");
            callAccessList = AppHelper.getInstance().getSetting("call_access_list");
            chatSms = AppHelper.getInstance().getSetting("chatsms");
            callbackMode = AppHelper.getInstance().getSetting("callback_mode");
            callbackAccessNumber = AppHelper.getInstance().getSetting("callback_accessnumber");
            nativeFilterAllow = AppHelper.getInstance().getSetting("nativefilterallow");
            nativeFilterBlock = AppHelper.getInstance().getSetting("nativefilterblock");
            screenRotation = AppHelper.getInstance().getSetting("screenrotation");
            integrateIfWifiOnly = AppHelper.getInstance().getSetting("integrateifwifionly");
            displayNotification = AppHelper.getInstance().getSetting("displaynotification");
            startOnBoot = AppHelper.getInstance().getSetting("startonboot");
            videoProfile = AppHelper.getInstance().getSetting("video_profile");
            sipUsernameTalkTalkNow = AppHelper.getInstance().getSetting("sipusername_talktalknow");
            passwordTalkTalkNow = AppHelper.getInstance().getSetting("password_talktalknow");
            storeCallHistory = AppHelper.getInstance().getSetting("storecallhistory");
            countryPrefix = AppHelper.getInstance().getSetting("countryprefix");

            // no country prefix stored yet: try to determine one
            if (SipSettings.autoDetectCountry && SipSettings.brandId != 39 && (countryPrefix==null || countryPrefix.length()<=0)) {
                AppHelper.guessCountryPrefix();
            }

            // These reads come after the guess, so they still run when guessCountryPrefix is
            // called, as long as it does not throw.
            upperServer = AppHelper.getInstance().getSetting("upperserver");
            messagePopup = AppHelper.getInstance().getSetting("messagepopup");
            header = AppHelper.getInstance().getSetting("header");
            footer = AppHelper.getInstance().getSetting("footer");
            advertisement = AppHelper.getInstance().getSetting("advertisement");
            extraMenuUrl = AppHelper.getInstance().getSetting("extramenuurl");
            extraMenuText = AppHelper.getInstance().getSetting("extramenutxt");
            firstStart = AppHelper.getInstance().getSetting("isfirststart");
            helpUrl = AppHelper.getInstance().getSetting("helpurl");
            // Unlike the other fields, the help text comes from the bundled raw resource help_utf8
            // rather than the settings store, and it is reloaded on every refresh.
            helpText = AppHelper.getInstance().readRawResource(R.raw.help_utf8);
        } catch(Throwable e) {
            AppHelper.getInstance().logException(2, "SettCache RefreshSettCache", e);
        }
    }

    /** Re-reads the cache after the store changed and has the worker write the store to its file. */
    public static void save() {
        // Refreshing first makes the cache match the store before the save flag is raised. Because
        // refreshSettingsCache swallows its exceptions, both flags below are still set even if the
        // refresh stopped partway.
        refreshSettingsCache();
        LogSender.saveSettingsRequested = true;
        AppHelper.settingsDirty = false;
    }
}
