/*
 * Turns HTTP replies posted by network threads into UI updates, saved settings and shared static
 * state, running on the thread whose Looper this Handler was created on. Each Message carries a
 * Bundle with the reply text and an action tag. handleMessage logs a shortened copy of the reply,
 * then tests the action against a chain of independent if blocks, many of which parse the reply
 * differently depending on SipSettings.brandId. Results go to static activity instances such as
 * Phone, Chat and Settings when they are non-null, or into static fields of PhoneService and Call.
 * Any Throwable is caught at the end and logged together with a numeric step marker.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler used to update the UI from network thread responses.
 */
final class HttpResponseHandler extends Handler {
  
  /**
   * The reference to the outer object.
   */
  final AppHelper gui;
  
  public List firstList = new ArrayList();
  
  public List secondList = new ArrayList();
  
  public List thirdList = new ArrayList();
  
  /**
   * Keeps the AppHelper through which most log, saveSetting and handlePresenceResponse calls are
   * routed; several log calls go through AppHelper.getInstance() instead.
   */
  HttpResponseHandler(AppHelper that) {
    gui = that;
  }
  
  /* (non-Javadoc)
   * @see android.os.Handler#handleMessage(android.os.Message)
   */
  @Override
  public final void handleMessage(Message message){
    
    // Step marker written to the final error log so a failure can be located; only the brand 39
    // SMS parsing updates it, so it is 0 for every other failure.
    int state = 0;
    try {
      // Senders must put the reply under "requestresponse" and the tag under "action"; a missing
      // Bundle or reply only produces a log line.
      Bundle b = message.getData();
      if (b == null) {
        AppHelper.getInstance().log(3, "ERROR, CommonGUI httpRequestResponse Bundle is NULL");
      } else {
        String resp = b.getString("requestresponse");
        String action = b.getString("action");
        
        if (resp == null) {
          AppHelper.getInstance().log(3, "ERROR, CommonGUI httpRequestResponse is NULL");
        } else {
          String logStr = resp;
          // Keeps log lines bounded: a 1000-character reply is logged as its first 600 characters
          // followed by " ...".
          if (logStr.length() > 600) {
            logStr = logStr.substring(0, 600) + " ...";
          }
          
          AppHelper.getInstance().log(3, "EVENT, CommonGUI HttpThreadHandler -> httpRequestResponse (action=" + action + ") = " + logStr);
          
          // A null or blank action is logged as an error, and no handler block runs for that
          // reply.
          if (action == null || action.trim().length() == 0) {
            gui.log(2, "ERROR, CommonGUI HttpThreadHandler actionHandler is NULL");
          } else {
            // Chooses which screen shows toasts for the callback action: Phone by default,
            // ContactDetails if visible, and CallLogDetails if its flag is set, since that check
            // comes last and overrides the others.
            Activity act = Phone.instance;
            if (PhoneService.contactDetailsVisible)
              act = ContactDetails.instance;
            if (PhoneService.callLogDetailsActive)
              act = CallLogDetails.instance;
            
            if (action.equals("phone_callback")) {
              
              String txt = resp.trim();
              final String MSG_CALL_FILE = "Call is successful";
              final String MSG_BAD_AUTH = "SIP authentication failed";
              final String MSG_BAD_CID = "CID format is wrong (must be entered in the local format)";
              final String MSG_NOT_ATTACHED_CID = "CID is not attached to that SIP account therefore will not be able to make the call";
              final String MSG_BAD_DID = "DID is incorrect";
              final String MSG_NO_BALANCE = "Balance is not enough to make the call";
              final String MSG_INTERNAL_ERROR = "Internal Error";
              final String MSG_BAD_PARAM = "Entered API parameters are wrong";
              
              if (txt == null)
                txt = "";
              // Brand 40 replies are status codes that get mapped to readable text; an unknown
              // code is shown unchanged. After one match, txt holds readable text that no later
              // code test can match, so at most one replacement takes effect.
              if (SipSettings.brandId == 40) {
                if (txt.length() > 0) {
                  if (txt.equals("CALLFILE_CREATED"))
                    txt = MSG_CALL_FILE;
                  if (txt.equals("AUTH_FAILED_SIP"))
                    txt = MSG_BAD_AUTH;
                  if (txt.equals("INVALID_CID"))
                    txt = MSG_BAD_CID;
                  if (txt.equals("AUTH_FAILED_CID"))
                    txt = MSG_NOT_ATTACHED_CID;
                  if (txt.equals("INVALID_DID"))
                    txt = MSG_BAD_DID;
                  if (txt.equals("INSUFFICIENT_BALANCE"))
                    txt = MSG_NO_BALANCE;
                  if (txt.equals("ERROR"))
                    txt = MSG_INTERNAL_ERROR;
                  if (txt.equals("MISSING_PARAM"))
                    txt = MSG_BAD_PARAM;
                }
              }
              
              Toast.makeText(act, txt, Toast.LENGTH_LONG).show();
            }
            
            if (action.equals("Phone")) {
              
              final int ADMIN_API = 31;
              if (SipSettings.brandId == ADMIN_API) {
                // Brand 31 wraps the text in a string element. The first cut starts at "<string"
                // and the second keeps what lies between the end of the opening tag and the next
                // "</". For example, <string x="y">Done</string> becomes "Done". If either marker
                // is missing, substring throws and the outer catch logs it.
                resp = resp.substring(resp.indexOf("<string"));
                resp = resp.substring(resp.indexOf(">") + 1, resp.indexOf("</"));
              }
              
              if (Phone.instance != null)
                Phone.instance.showToast(resp);
            }
            
            if (action.equals("Chat")) {
              
              String txt = "";
              // Status text is built only for brand 10 with showSmsStatus on; in every other case
              // txt stays empty, and that empty string is what Chat.showToast receives.
              if (SipSettings.showSmsStatus && SipSettings.brandId == 10) {
                
                if (resp.indexOf("<sms_status_code_tip>") >= 0) {
                  
                  String s = "<sms_status_code_tip>";
                  // Keeps only the text after the first '-' in the tip. For example,
                  // <sms_status_code_tip>0 - Delivered</sms_status_code_tip> with
                  // <price>0.05</price><currency>EUR</currency> and no error element yields
                  // "Delivered", a line break, then "Price: 0.05 EUR".
                  s = resp.substring(resp.indexOf(s) + s.length(), resp.indexOf("</sms_status_code_tip>"));
                  s = s.substring(s.indexOf("-") + 1).trim();
                  txt = s;
                  
                  if (resp.indexOf("<error>") < 0) {
                    s = "<price>";
                    s = resp.substring(resp.indexOf(s) + s.length(), resp.indexOf("</price>"));
                    txt += "\n\rPrice: " + s + " ";
                    s = "<currency>";
                    s = resp.substring(resp.indexOf(s) + s.length(), resp.indexOf("</currency>"));
                    txt += s;
                  }
                } else if (resp.indexOf("<error>") >= 0) {
                  String s = "<error>";
                  s = resp.substring(resp.indexOf(s) + s.length(), resp.indexOf("</error>"));
                  txt = s;
                } else {
                  
                  txt = resp;
                }
              }
              
              if (Chat.instance != null)
                Chat.instance.showToast(txt);
            }
            
            if (action.equals("Call")) {
              
              String l = resp.toLowerCase();
              // && binds tighter than ||, so the word "error" aborts only for brands other than
              // 50, while "postpaid", "invalid" and "not found" abort the rating for every brand.
              // The check is case-insensitive because it runs on the lowercased copy.
              if (SipSettings.brandId != 50 && l.indexOf("error") >= 0 || l.indexOf("postpaid") >= 0 || l.indexOf("invalid") >= 0 || l.indexOf("not found") >= 0) {
                
                gui.log(2, "ERROR, HttpTreadHandler action: Call, error: " + resp);
                return;
              }
              
              String txt = resp;
              
              if (SipSettings.brandId == 40) {
                if (resp.toLowerCase().indexOf("noreg") >= 0 || resp.toLowerCase().indexOf("prepaid") >= 0) {
                  gui.log(2, "ERROR, Quillcall action: Call respose: " + resp);
                  return;
                }
                
                // Brand 40 sends a flat JSON object. Quotes are removed and the outer braces are
                // dropped, then each comma-separated key:value part is scanned. For example,
                // {"rate":"0.02","destinationname":"France"} becomes "France: 0.02". A part
                // without ':' after its first character is ignored.
                resp = resp.replaceAll("\"", "");
                
                if (resp.length() > 2)
                  resp = resp.substring(1, resp.length() - 1);
                
                String[] tmp = resp.split(",");
                String pname = "", pval = "";
                for (int l1 = 0; l1 < tmp.length; l1++) {
                  if (tmp[l1] != null && tmp[l1].indexOf(":") > 0) {
                    if (tmp[l1].indexOf("rate") >= 0)
                      pval = tmp[l1].substring(tmp[l1].indexOf(":") + 1);
                    if (tmp[l1].indexOf("destinationname") >= 0)
                      pname = tmp[l1].substring(tmp[l1].indexOf(":") + 1);
                  }
                }
                
                txt = pname + ": " + pval;
              }
              
              if (SipSettings.brandId == 24) {
                
                int posstart, posend;
                
                // The offsets 6 and 9 in these branches are the lengths of "<rate>" and
                // "<balance>". A tag found at index 0 is not cut, because the test is > 0. '#' in
                // the rate text becomes a space.
                posstart = txt.indexOf("<rate>");
                if (posstart > 0) {
                  txt = txt.substring(posstart + 6);
                }
                
                posend = txt.indexOf("</rate>");
                if (posend > 0) {
                  txt = txt.substring(0, posend);
                }
                
                txt = txt.replaceAll("#", " ");
              }
              
              if (SipSettings.brandId == 50) {
                
                // Brand 50 values are read with AppHelper.extractValue. The rating is dropped if
                // there is no rate, if the rate is the literal "null", or if an error value is
                // present. Otherwise the result reads like "$ 0.01 / min (Germany)".
                String vrate = AppHelper.extractValue(resp, "voice_rate:");
                String vcurrency = AppHelper.extractValue(resp, "currency_sign:");
                String desc_country = AppHelper.extractValue(resp, "description:");
                String error = AppHelper.extractValue(resp, "error:");
                
                if (vrate.length() <= 0 || error.length() > 0 || vrate.toLowerCase().equals("null")) {
                  gui.log(2, "ERROR, Brimtel action: Call, rating request respose: " + resp);
                  return;
                }
                
                txt = vcurrency + " " + vrate + " / min (" + desc_country + ")";
              }
              
              // The per-minute suffix resource is appended for every brand except 50, whose text
              // already ends in "/ min".
              if (SipSettings.brandId != 50)
                txt += MyApplication.getInstance().getResources().getString(R.string.rating_minute);
              
              // Both targets can be updated by one reply: a visible call screen gets the rate as a
              // parenthesised status suffix, and a visible dial screen shows it through
              // showRating.
              if (PhoneService.callVisible) {
                Call.statusSuffix = " (" + txt + ")";
              }
              if (PhoneService.phoneVisible) {
                if (Phone.instance != null)
                  Phone.instance.showRating(txt);
              }
            }
            
            if (action.equals("creditrequest")) {
              
              // The lowercased copy is taken before any brand-specific rewriting, so the keyword
              // check further down always looks at the raw reply.
              String l = resp.toLowerCase();
              
              // After setting creditText, brand 50 does not return. Execution continues into the
              // shared keyword check below, whose else branch assigns creditText again from the
              // cleaned reply.
              if (SipSettings.brandId == 50) {
                String vbalance = AppHelper.extractValue(resp, "balance:");
                String vcurrency = AppHelper.extractValue(resp, "currency_sign:");
                String error = AppHelper.extractValue(resp, "error:");
                
                if (vbalance.length() <= 0 || error.length() > 0 || vbalance.toLowerCase().equals("null")) {
                  gui.log(2, "ERROR, Brimtel credit balance request response: " + resp);
                  return;
                }
                
                if (vbalance.length() > 0) {
                  PhoneService.creditText = "Credit: " + vcurrency + " " + vbalance;
                }
                gui.log(4, "EVENT, Brimtel received credit balance: " + PhoneService.creditText);
              }
              
              // The interval is compared before it is doubled. Starting at 12 s, repeated failures
              // give 24 s, then 48 s, then a reset to 12 s.
              if (l.indexOf("error") >= 0 || l.indexOf("postpaid") >= 0 || l.indexOf("invalid") >= 0 || l.indexOf("not found") >= 0) {
                
                // back off the credit request interval on errors, reset it once it reaches 30 s
                if (PhoneService.creditRequestInterval < 1000 * 30)
                  PhoneService.creditRequestInterval = PhoneService.creditRequestInterval * 2;
                else
                  PhoneService.creditRequestInterval = 1000 * 12;
              } else {
                
                // Same string-element extraction as in the Phone action, applied to the balance
                // for brand 31.
                final int ADMIN_API = 31;
                if (SipSettings.brandId == ADMIN_API) {
                  resp = resp.substring(resp.indexOf("<string"));
                  resp = resp.substring(resp.indexOf(">") + 1, resp.indexOf("</"));
                }
                
                if (SipSettings.brandId == 39) {
                  // {"balance":23.58}
                  resp = resp.replaceAll("\"", "");
                  // Worked example: {"balance":23.58} loses its quotes to become {balance:23.58}.
                  // startpos is 1 and endpos is 14, so the cut from 1+8 to 14 gives "23.58".
                  // startpos must be above 0, which holds when a '{' precedes the key. Without a
                  // '}', the cut ends one character before the end.
                  int startpos = resp.indexOf("balance:");
                  int endpos = resp.indexOf("}");
                  if (endpos < 0)
                    endpos = resp.length() - 1;
                  
                  if (startpos > 0)
                    resp = resp.substring(startpos + 8, endpos);
                  
                  // Cuts, without rounding, to two digits after the point: "23.5812" gives
                  // "23.58". Shorter fractions such as "23.5" are kept as they are.
                  int pkt = resp.indexOf(".");
                  if (pkt > 0 && resp.length() > pkt + 2) //mniejszej dokladnosci niz 2 miejsca po przecinku nie obsluguje
                    resp = resp.substring(0, pkt + 2 + 1);
                  
                  resp = " Credit: " + resp;
                  // A parsed balance resets the polling interval to 12 s, undoing any back-off
                  // from earlier errors.
                  PhoneService.creditRequestInterval = 1000 * 12;
                }
                
                if (SipSettings.brandId == 40) {
                  // A brand 40 reply containing "noreg" is logged and leaves creditText untouched.
                  if (resp.toLowerCase().indexOf("noreg") >= 0) {
                    gui.log(2, "ERROR, Quillcall creditrequest respose: " + resp);
                    return;
                  }
                  resp = resp.replaceAll("\"", "");
                }
                
                if (SipSettings.brandId == 24) {
                  
                  int posstart, posend;
                  
                  posstart = resp.indexOf("<balance>");
                  if (posstart > 0) {
                    resp = resp.substring(posstart + 9);
                  }
                  
                  posend = resp.indexOf("</balance>");
                  if (posend > 0) {
                    resp = resp.substring(0, posend);
                  }
                  resp = resp.trim();
                }
                
                String label_credit = "";
                // Only brands 34, 40, 24 and 42 get the " Credit: " prefix here. Brand 39 already
                // put it into resp, and other brands show the cleaned reply bare.
                if (SipSettings.brandId == 34 || SipSettings.brandId == 40 || SipSettings.brandId == 24 || SipSettings.brandId == 42)
                  label_credit = " Credit: ";
                
                // Braces and quotes are stripped for every brand before the text is stored in
                // PhoneService.creditText, which is shared state read elsewhere.
                resp = resp.replace("{", "").replace("}", "").replaceAll("\"", "");
                PhoneService.creditText = label_credit + resp;
                
                // Normalises a verbose reply: "Your credit is 5.00" is shown as "Credit: 5.00".
                if (PhoneService.creditText.indexOf("Your credit is") >= 0) {
                  PhoneService.creditText = PhoneService.creditText.replace("Your credit is", "Credit:");
                }
                
              }
            }
            
            if (action.equals("presence_verify") || action.equals("presence_get")) {
              
              // Any reply containing "error", in any case, is only logged; otherwise the trimmed
              // text goes to AppHelper.handlePresenceResponse.
              if (resp.toLowerCase().indexOf("error") >= 0) {
                gui.log(1, "ERROR, presence_verify response: " + resp);
                return;
              }
              
              gui.handlePresenceResponse(resp.trim());
            }
            
            // The three registration-form actions are forwarded only while the NewUserReg screen
            // exists; otherwise the reply is dropped.
            if ((action.equals("get_new_user_form_fields") || action.equals("newuser_dynamic") || action.equals("get_new_user_countrylist")) && NewUserReg.instance != null)
              NewUserReg.instance.handleServerResponse(resp, action);
            
            // Runs after the dedicated Phone and Chat blocks above, because actions are tested
            // with separate if blocks rather than else-if. Every Phone or Chat reply is therefore
            // also logged at level 1, marked ERROR when it contains "error" and EVENT otherwise.
            if (action.equals("Phone") || action.equals("Chat")) {
              if (resp.toLowerCase().indexOf("error") >= 0) {
                gui.log(1, "ERROR, " + resp);
              } else {
                gui.log(1, "EVENT, " + resp);
              }
            }
            
            // The reply to this settings update is a flag. "0" or "00" disables incoming calls and
            // "1" or "01" enables them. Either way it stores startonboot, shows a message and
            // refreshes the Settings screen. These changes happen only while Settings.instance is
            // non-null.
            if (action.equals("Settings_etisalatefone_set")) {
              String Response = resp.trim();
              String resp2 = Response.toLowerCase();
              if (resp2.indexOf("error") >= 0 || resp2.indexOf("failed") >= 0) {
                gui.log(3, "ERROR, Settings_zelvadial_set, " + resp);
              } else {
                gui.log(3, "EVENT, Settings_zelvadial_set, " + resp);
              }
              
              if (Settings.instance != null) {
                if (resp2.equals("0") || resp2.equals("00")) {
                  Settings.instance.showMessage("Incoming disabled");
                  AppHelper.getInstance().saveSetting("startonboot", "false");
                  Settings.instance.refresh(10);
                } else if (resp2.equals("1") || resp2.equals("01")) {
                  Settings.instance.showMessage("Incoming successfully enabled");
                  AppHelper.getInstance().saveSetting("startonboot", "true");
                  Settings.instance.refresh(10);
                } else {
                  // An empty reply is handled as a toggle of the stored startOnBoot value: "true"
                  // leads to the disabled path and "false" to the enabled path. A non-empty reply
                  // other than the four flags changes nothing beyond the log line.
                  if (resp2.length() <= 0) {
                    if (AppSettings.startOnBoot.equals("true")) {
                      Settings.instance.showMessage("Incoming disabled");
                      AppHelper.getInstance().saveSetting("startonboot", "false");
                      Settings.instance.refresh(10);
                    }
                    
                    if (AppSettings.startOnBoot.equals("false")) {
                      Settings.instance.showMessage("Incoming successfully enabled");
                      AppHelper.getInstance().saveSetting("startonboot", "true");
                      Settings.instance.refresh(10);
                    }
                  }
                }
              }
            }
            
            if (action.equals("Settings_etisalatefone_check")) {
              String Response = resp.trim();
              String resp2 = Response.toLowerCase();
              if (resp2 == null || resp2.length() <= 0) {
                gui.log(3, "ERROR, Settings_zelvadial_check, Empty response");
                return;
              }
              
              // A reply counts as valid only if it contains no "error" and contains a '0' or a
              // '1'. Even then, only the exact replies "0", "00", "1" and "01" change startonboot.
              // Unlike the update action, no message is shown.
              if (resp2.indexOf("error") >= 0 || (resp2.indexOf("0") < 0 && resp2.indexOf("1") < 0)) {
                gui.log(3, "ERROR, Settings_zelvadial_check, Incorrect response: " + resp);
              } else {
                
                if (resp2.equals("0") || resp2.equals("00")) {
                  if (Settings.instance != null) {
                    AppHelper.getInstance().saveSetting("startonboot", "false");
                    Settings.instance.refresh(10);
                  }
                }
                if (resp2.equals("1") || resp2.equals("01")) {
                  if (Settings.instance != null) {
                    AppHelper.getInstance().saveSetting("startonboot", "true");
                    Settings.instance.refresh(10);
                  }
                }
                
                gui.log(3, "EVENT, Settings_zelvadial_check, " + resp);
              }
            }
            
            if (action.equals("recieve_sms")) {
              String Response = resp.trim();
              if (Response == null || Response.length() <= 0)  {
                gui.log(3, "ERROR, recieve_sms NO RESPONSE");
                return;
              }
              else if (Response.length()<15 && Response.indexOf("error") >= 0)  {
                gui.log(3, "ERROR, recieve_sms, Response: "+Response);
                return;
              }
              else {
                
                if (SipSettings.brandId == 39) {
                  state = 100;
                  
                  boolean isMulti = false;
                  
                  // Brand 39 returns either a JSON array or a single JSON object. A '[' together
                  // with a ']' after index 0 selects the array path.
                  if (Response.indexOf("[") >= 0 && Response.indexOf("]") > 0) {
                    isMulti = true;
                  }
                  
                  state = 104;
                  if (isMulti) {
                    
                    // Each state value is set before the step it labels. For example, a log
                    // showing 120 means reading "msg" from an array entry failed.
                    JSONArray nbrOfSms = new JSONArray(Response);
                    state = 106;
                    if (nbrOfSms.length() <= 0)
                      return;
                    
                    state = 108;
                    for (int nb = 0; nb < nbrOfSms.length(); nb++) {
                      
                      JSONObject jobj = nbrOfSms.getJSONObject(nb);
                      state = 110;
                      if (jobj == null || jobj.length() <= 0)
                        continue;
                      
                      state = 112;
                      String direction = jobj.getString("direction"); //0 sms is out 1 sms is in
                      state = 114;
                      // Only entries whose direction is "1", meaning incoming, are saved; outgoing
                      // entries are skipped. The sender's number is looked up to get a contact
                      // name before saving.
                      if (direction == null || !direction.equals("1")) {
                        state = 116;
                        continue;
                      }
                      
                      state = 118;
                      String src = jobj.getString("src");
                      state = 120;
                      String msg = jobj.getString("msg");
                      state = 122;
                      String msgid = jobj.getString("id");
                      state = 124;
                      Chat.saveMissedIncomingChat("sms", src, Call.getContactNameFromNumber(src, true), msg, msgid);
                    }
                  } else {
                    
                    state = 130;
                    JSONObject jobj = new JSONObject(Response);
                    state = 132;
                    if (jobj.length() <= 0)
                      return;
                    
                    state = 134;
                    String direction = jobj.getString("direction"); //0 sms is out 1 sms is in
                    state = 136;
                    if (direction == null || !direction.equals("1"))
                      return;
                    
                    state = 140;
                    String src = jobj.getString("src");
                    state = 142;
                    String msg = jobj.getString("msg");
                    state = 144;
                    String msgid = jobj.getString("id");
                    state = 146;
                    Chat.saveMissedIncomingChat("sms", src, Call.getContactNameFromNumber(src, true), msg, msgid);
                  }
                }
                
                if (SipSettings.brandId == 16) {
                  
                  String lastmsgdate = "";
                  try {
                    int posstart, posend;
                    
                    // Narrows the reply to the span from the first <message> to the end of the
                    // last </message>; 10 is the length of "</message>".
                    posstart = Response.indexOf("<message>");
                    if (posstart > 0) {
                      Response = Response.substring(posstart, Response.length());
                    }
                    
                    posend = Response.lastIndexOf("</message>");
                    if (posend > 0) {
                      Response = Response.substring(0, posend + 10);
                    }
                    
                    // The date of the last processed message is kept in a per-user file. It is
                    // read and then deleted here and written back after the loop. If parsing
                    // throws before that write, the file stays deleted, so the next poll processes
                    // every message again.
                    if (AppHelper.fileExists("lastdatemsg_" + PhoneService.sipUsername + ".txt")) {
                      lastmsgdate = AppHelper.readFile("lastdatemsg_" + PhoneService.sipUsername + ".txt");
                      lastmsgdate = lastmsgdate.trim();
                      AppHelper.deleteFile("lastdatemsg_" + PhoneService.sipUsername + ".txt");
                    }
                    
                    // skip the messages up to the last saved date
                    if (lastmsgdate != null && lastmsgdate.length() > 0) {
                      // Skips messages already seen: the cut moves to the saved date and then to
                      // the next <message> after it. If no message follows, Response becomes empty
                      // and the loop does nothing.
                      int startposmsg = Response.indexOf(lastmsgdate);
                      if (startposmsg > 0) {
                        Response = Response.substring(startposmsg);
                        int nextmsgpos = Response.indexOf("<message>");
                        Response = nextmsgpos >= 0 ? Response.substring(nextmsgpos) : "";
                      }
                    }
                    
                    // Each pass removes one complete <message>...</message> block from the front.
                    // A remainder without a closing tag empties Response, which ends the loop.
                    while (Response.length() > 5) {
                      String singlemsg = "";
                      
                      posend = Response.indexOf("</message>");
                      if (posend >= 0) {
                        singlemsg = Response.substring(0, posend + 10);
                        Response = Response.substring(posend + 10, Response.length());
                      } else {
                        Response = "";
                        continue;
                      }
                      
                      String from = "";
                      String body = "";
                      
                      if (singlemsg.indexOf("<from>") >= 0 && singlemsg.indexOf("</from>") >= 0) {
                        // The offset 6 is the length of "<from>", "<date>" and "<data>".
                        // lastmsgdate ends up holding the date of the last message in the reply
                        // that has one.
                        from = singlemsg.substring(singlemsg.indexOf("<from>") + 6, singlemsg.indexOf("</from>"));
                      }
                      
                      if (singlemsg.indexOf("<date>") >= 0 && singlemsg.indexOf("</date>") >= 0) {
                        lastmsgdate = singlemsg.substring(singlemsg.indexOf("<date>") + 6, singlemsg.indexOf("</date>"));
                      }
                      
                      if (singlemsg.indexOf("<data>") >= 0 && singlemsg.indexOf("</data>") >= 0) {
                        body = singlemsg.substring(singlemsg.indexOf("<data>") + 6, singlemsg.indexOf("</data>"));
                      }
                      
                      // The sender number is passed as both number and display name, and no
                      // message id is given. A notification is posted too when the service
                      // instance exists.
                      Chat.saveMissedIncomingChat("sms", from, from, body, "");
                      
                      if (PhoneService.instance != null)
                        PhoneService.instance.PutChatNotifications("sms", from, body);
                    }
                    // Written even if no new message arrived. In that case the date just read from
                    // the file is saved again, or an empty value if there was none.
                    AppHelper.writeFile(lastmsgdate, "lastdatemsg_" + PhoneService.sipUsername + ".txt");
                    
                  } catch (Throwable ex) {
                    AppHelper.getInstance().log(3, "CommonGUI Phoneservice_zelvadial_recieve_sms, ReceiveSMS", ex);
                  }
                  
                  gui.log(3, "EVENT, Phoneservice_zelvadial_recieve_sms, SMS: " + resp);
                  
                }
              }
            }
            
            if (action.equals("AUTOPROVISIONING") || action.equals("Settings_autoprovisioning") || action.equals("autoprovisioning")) {
              
              // All three spellings of the provisioning action are handled the same way. On an
              // empty reply or one containing "error", an "ERROR, ..." string is passed to
              // handleAutoProvisioning, so it is told about the failure as well.
              if (resp == null || resp.trim().length() <= 0 || resp.toLowerCase().indexOf("error") >= 0) {
                gui.log(3, "ERROR, " + action + " can't get autoprovisioning");
                AppHelper.handleAutoProvisioning("ERROR, " + action + " can't get autoprovisioning");
                return;
              }
              
              AppHelper.handleAutoProvisioning(resp);
            }
            
            // For brand 32 only, a non-empty reply without "error" is handed to
            // PhoneService.OnCredentialsReceived.
            if (SipSettings.brandId == 32 && action.equals("talktalknow_credentials")) {
              
              if (resp == null || resp.trim().length() <= 0 || resp.toLowerCase().indexOf("error") >= 0) {
                gui.log(3, "ERROR, vexaline, can't get voip username and password");
                return;
              }
              
              PhoneService.OnCredentialsReceived(resp);
            }
            
            if (SipSettings.brandId == 39) {
              
              // For brand 39, an authentication reply without "error" is passed to
              // Phone.authenticateVoipring, which needs the dial screen to exist. The used-number
              // reply is only logged.
              if (action.equals("vr_auth")) {
                if (resp == null || resp.trim().length() <= 0 || resp.toLowerCase().indexOf("error") >= 0) {
                  gui.log(3, "ERROR, VoipDialing, vr_auth error: " + resp);
                  return;
                } else {
                  if (Phone.instance != null) {
                    Phone.instance.authenticateVoipring(resp);
                  } else
                    gui.log(3, "ERROR, VoipDialing, vr_auth Phone instance is NULL");
                }
              }
              
              if (action.equals("vr_setuseddid")) {
                gui.log(3, "EVENT, VoipDialing hhtresp vr_setuseddid: " + resp);
              }
            }
            
            if (SipSettings.brandId == 40) {
              
              // For brand 40 this guard runs for every action that reaches this point. An empty
              // reply or one containing "error" returns here, before the contact-sync block below.
              if (resp == null || resp.trim().length() <= 0 || resp.toLowerCase().indexOf("error") >= 0) {
                gui.log(3, "ERROR, Quillcall, quillcall_reg error: " + resp);
                return;
              }
              
              if (action.equals("kokotalk_reg")) {
                // Stores the trimmed registration token, then requests the balance. The reply to
                // that request comes back through this handler tagged "creditrequest".
                gui.saveSetting("kokotalk_token", resp.trim());
                
                AppHelper.getInstance().sendHttpRequest(AppSettings.balanceUri, "", "", "", "", "creditrequest");
              }
            }
            
            if (action.equals("contactsync")) {
              // Only the exact reply "failed" counts as failure, logged at level 1 and as a POPUP
              // line at level 3. Any other reply is treated as success and logged twice at level
              // 1.
              if (resp.equals("failed")) {
                gui.log(1, MyApplication.getInstance().getResources().getString(R.string.sync_failed));
                gui.log(3, "POPUP, " + MyApplication.getInstance().getResources().getString(R.string.sync_failed));
              } else {
                gui.log(1, MyApplication.getInstance().getResources().getString(R.string.sync_succeded));
                gui.log(1, "POPUP, " + MyApplication.getInstance().getResources().getString(R.string.sync_succeded));
              }
            }
          }
        }
      }
    } catch (Throwable ex) {
      // Catches every Throwable, including the substring and JSON errors above, so one bad reply
      // cannot escape the handler. The log includes the step marker.
      AppHelper.getInstance().log(3, "CommonGUI HttpThreadHandler (" + Integer.toString(state) + ")", ex);
    }
  }
}
