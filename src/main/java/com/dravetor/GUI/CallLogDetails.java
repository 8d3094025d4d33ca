/*
 * Shows one call-log entry that arrives through the intent extras name, number, date and type, and
 * lets the user call back or message that number from two buttons or the options menu. onCreate
 * copies the extras into static fields, and the click listeners and menu handlers read those
 * fields later. startCall opens the Call activity with the normalized number and closes this
 * screen. startChat chooses between chat and SMS from SipSettings.smsEnabled, AppSettings.smsUri
 * and AppSettings.chatSms, and may ask the user through a dialog. startChatActivity then closes
 * this screen and opens Chat, while the lifecycle callbacks keep PhoneService.callLogDetailsActive
 * and the static instance up to date.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipSettings;

public class CallLogDetails extends Activity 
{
  /**
   * Set in onCreate and cleared at the end of onDestroy, so other code sees null once the screen
   * is gone.
   */
  public static CallLogDetails instance = null;
  
  /**
   * Mode passed to Chat as the "action" extra; startChat sets it to "chat" or "sms" just before
   * calling startChatActivity.
   */
  public String chatAction = "";
  /**
   * Normalized number of the last call started from this screen, stored just before the activity
   * finishes.
   */
  public String redialNumber ="";
  /**
   * Millisecond timestamps of the last accepted call and chat requests, used to drop any repeat
   * that comes within 1000 ms.
   */
  long lastCallTime = 0;
  long lastChatTime = 0;

  /**
   * These are static, so they hold the extras of the most recently created instance and are shared
   * by every instance.
   */
  private static String callName;
  static String callNumber; 
  private static String callDate; 
  private static String callType; 

  /**
   * Item ids added in onPrepareOptionsMenu and matched by the switch in onMenuItemSelected, so the
   * ids must stay distinct constants.
   */
  final int menuSaveContact = 0;
  final int menuEditContact = 1;
  final int menuCall = 2;
  final int menuMessage = 3;
  final int menuVideoCall = 4;
  int selectedItem = -1;

  /**
   * Drops a second request within one second, then normalizes the number and picks the mode. It
   * uses chat when SMS is disabled or no SMS URI is set; otherwise chatSms "1" means SMS, "2"
   * means chat and "0" asks the user. Any other chatSms value starts nothing.
   */
  public final void startChat(final String number)
  {
    try
    { 
      //avoid double click
      if(AppHelper.getTimeMillis()-lastChatTime<1000) return;
      // The time is stored before any other step, so a request that fails later still blocks
      // repeats for one second.
      lastChatTime= AppHelper.getTimeMillis();
    
      final String newNumber = AppHelper.normalizeNumber(number);
      
      if(!SipSettings.smsEnabled) 
      {
        chatAction = "chat";
        startChatActivity(newNumber);
      }
      else if((AppSettings.smsUri==null||AppSettings.smsUri.length()<=0))
      {
        chatAction = "chat";
        startChatActivity(newNumber);
      }
      else if(AppSettings.chatSms.equals("1"))
      {
        chatAction = "sms";
        startChatActivity(newNumber);
      }
      else if(AppSettings.chatSms.equals("2"))
      {
        chatAction = "chat";
        startChatActivity(newNumber);
      }
      else if(AppSettings.chatSms.equals("0"))
      {
        //let the user choose between chat and sms when the target looks like a phone number
        String numberTmp = newNumber;
        // Drops everything up to and including the first plus sign, so "+49 30 1234567" is tested
        // as "49 30 1234567".
        if(newNumber.indexOf("+")>=0) numberTmp = newNumber.substring(newNumber.indexOf("+")+1,newNumber.length());
        // Accepts 6 to 20 characters made only of digits and spaces. For example, "49 30 1234567"
        // has 13 characters and shows the choice dialog, while "alice" or "123" goes straight to
        // chat.
        if(numberTmp.matches("^[0-9 ]{6,20}$")) 
        {
          try 
          {
            String title = getResources().getString(R.string.chat_sms_title);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.adialog_chat_sms,(ViewGroup) findViewById(R.id.root_layout));
            Button btn_chat = (Button)layout.findViewById(R.id.btn_chat);  
            AppHelper.getInstance().styleButton(this, btn_chat);
            Button btn_sms = (Button)layout.findViewById(R.id.btn_sms);  
            AppHelper.getInstance().styleButton(this, btn_sms);
            builder.setView(layout);
            final AlertDialog alert = builder.create();
            alert.setTitle(title);
            alert.setIcon(R.drawable.dropdown);
            alert.show();
            // The listeners are attached after show(), and each one receives this activity, the
            // normalized number and the dialog.
            btn_chat.setOnClickListener(new ChooseChatListener(this,newNumber,alert));
            btn_sms.setOnClickListener(new ChooseSmsListener(this,newNumber,alert));
          } 
          catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails ChooseChatOrSms", e); } 
        }
        else 
        {
          chatAction = "chat";
          startChatActivity(newNumber);
        }
      }
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails StartChat", e); } 
  }

  /**
   * Uses the same one-second guard as startChat, stores the normalized number under the "redial"
   * setting, starts Call as an outgoing call and then finishes this screen.
   */
  public final void startCall(String number,boolean videoCall)
  {
    try
    { 
      //avoid double click
      if(AppHelper.getTimeMillis()-lastCallTime<1000) return;
      lastCallTime= AppHelper.getTimeMillis();

      String numberTemp = AppHelper.normalizeNumber(number);
      AppHelper.getInstance().saveSetting("redial", numberTemp);
      AppHelper.getInstance().logMessage(4, "EVENT, callogdetails starting Call activity");
      Intent intent = new Intent(this, Call.class);
      intent.putExtra("number", numberTemp);
      intent.putExtra("type", "outgoing");
      // The video flag travels as the string "true" or "false" rather than as a boolean extra.
      if(videoCall) intent.putExtra("isvideocall", "true");
      else intent.putExtra("isvideocall", "false");
      CallLogDetails.this.startActivity(intent);
      redialNumber = numberTemp;
      finish();
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails StartCall", e); } 
  }

  public final void startChatActivity(String number)
  {
    try
    { 
      // finish() only marks the activity to close, so the steps below still run and the Chat
      // activity is started.
      finish();             
      AppHelper.getInstance().logMessage(4, "EVENT, callogdetails starting Chat activity");
      Intent intent = new Intent(this, Chat.class);
      intent.putExtra("action", chatAction);
      intent.putExtra("tofrom", number);
      // callName is the static value copied in the latest onCreate.
      intent.putExtra("tofromname", callName);
      intent.putExtra("message", "");
      CallLogDetails.this.startActivity(intent);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails StartChatActivity", e); } 
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) 
  {
    try
    {
      super.onConfigurationChanged(newConfig);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails onConfigurationChanged", e); } 
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    try
    {
      super.onCreate(savedInstanceState);

      // Set before any setup, so instance is already non-null even if a later step throws.
      instance = this;

      AppHelper.getInstance().init(this);
      AppHelper.getInstance().initContext(this);
      
      setContentView(R.layout.call_log_details);

      AppHelper.initWindow(this);
      
      AppHelper.getInstance().applyScreenSettings(this);

      PhoneService.callLogDetailsActive=true;

      AppHelper.getInstance().log("EVENT, callogdetails created", 5);

      // getExtras() returns null when the intent carries no extras, and then the next line throws.
      // The outer catch logs that, and the labels and buttons are left unset.
      Bundle extras = getIntent().getExtras();
      callName = extras.getString("name");
      callNumber = extras.getString("number");
      callDate = extras.getString("date");
      callType = extras.getString("type");
      
      TextView name = (TextView)findViewById(R.id.name);
      TextView number = (TextView)findViewById(R.id.number);
      TextView type = (TextView)findViewById(R.id.type);

      LinearLayout btn_call = (LinearLayout)findViewById(R.id.layout_call);  
      AppHelper.getInstance().styleLayout(this, btn_call, 0);
      LinearLayout btn_message = (LinearLayout)findViewById(R.id.layout_message);  
      AppHelper.getInstance().styleLayout(this, btn_message, 0);
      LinearLayout callog_numpad_bg = (LinearLayout)findViewById(R.id.callog_numpad_bg);  
      AppHelper.getInstance().styleBackground(this, callog_numpad_bg, 1);
      
      name.setText(callName);
      number.setText(callNumber);
      
      // Type "0" is outgoing, "1" is incoming, and "2" or "3" are missed. Any other code leaves
      // the label as the layout defines it.
      if(callType.equals("0"))
        type.setText(R.string.log_outgoing_call);
      
      if(callType.equals("1"))
        type.setText(R.string.log_incomming_call);
      
      if(callType.equals("2") || callType.equals("3"))
        type.setText(R.string.log_missed_call);

      // A messagingEnabled value of zero or less hides the message button.
      if(SipSettings.messagingEnabled<=0) btn_message.setVisibility(View.GONE);
      
      btn_call.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          // Reads the static callNumber at click time, not at the time the listener was created.
          startCall(callNumber,false);
        }
      });
      
      btn_message.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View v) 
        {
          startChat(callNumber);
        }
      });
      
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails create", e); } 
  }

  @Override
  protected void onDestroy() 
  {
    try
    {
      super.onDestroy();
      PhoneService.callLogDetailsActive = false;
      AppHelper.getInstance().log("EVENT, CallLogDatails destroyed", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails onRestart", e); } 

    // Cleared outside the try, so this runs even if super.onDestroy() or logging throws.
    instance = null;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) 
  {
    // Returns true for the items handled here, defers unknown ids to the superclass, and returns
    // false if anything throws.
    boolean result = true;
    try
    {
      switch (item.getItemId()) 
      {
        case menuCall:
        {
          startCall(callNumber,false);
          break;
        }
        case menuVideoCall:
        {
          startCall(callNumber,true);
          break;
        }
        case menuMessage:
        {
          startChat(callNumber);
          break;
        }
        case menuSaveContact:
        {   
          try
          {
            AppHelper.getInstance().logMessage(4, "EVENT, callogdetails CreateContact starting AddEditContacts activity");
            Intent intent = new Intent(this, AddEditContact.class);
            intent.putExtra("action", "add");
            intent.putExtra("numbertoadd", callNumber );
            CallLogDetails.this.startActivity(intent);
          } 
          catch (Throwable e) { AppHelper.getInstance().logError(3, "calloglist CreateContact", e); } 
          break;
        }
        case menuEditContact:
        {
          try
          {
            AppHelper.getInstance().logMessage(4, "EVENT, callogdetails EditContact starting AddEditContacts activity");
            Intent intent = new Intent(this, AddEditContact.class);
            intent.putExtra("action", "edit");
            // Editing passes the contact id found from the number, the current name and an empty
            // numbertoadd.
            intent.putExtra("id", Call.getContactIdFromNumber(callNumber));
            intent.putExtra("name", callName);
            intent.putExtra("numbertoadd", "" );
            CallLogDetails.this.startActivity(intent);
          } 
          catch (Throwable e) { AppHelper.getInstance().logError(3, "calloglist EditContact", e); } 
          break;
        }
        default:
        {
          result = super.onMenuItemSelected(featureId, item);
          break;
        }
      }
    } 
    catch (Throwable e) { result = false; AppHelper.getInstance().logError(3, "calloglist onMenuItemSelected", e); } 
    return result;
  }

  @Override
  protected void onPause() 
  {
    try
    {
      super.onPause();
      PhoneService.callLogDetailsActive = true;
      AppHelper.getInstance().log("EVENT, callogdetails paused", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails onPause", e); } 
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) 
  {
    super.onPrepareOptionsMenu(menu);

    try
    {
      // The menu is rebuilt each time it is prepared, and clearing first stops items from piling
      // up on repeated opens.
      menu.clear();
      
      // A name equal to the number counts as having no contact, so Save is offered; otherwise Edit
      // is offered.
      if(callName.equals(callNumber)) 
        menu.add(0, menuSaveContact, 0, R.string.save_to_contacts_title).setIcon(R.drawable.icon_save);
      else
        menu.add(0, menuEditContact, 0, R.string.menu_edit_contact).setIcon(R.drawable.icon_edit);
      
      menu.add(0, menuCall, 0, R.string.menu_call).setIcon(R.drawable.icon_callaccess);

      menu.add(0, menuMessage, 0, R.string.menu_message).setIcon(R.drawable.menu_icon_chat);
      
      // The video item is added only for a support level above -12, so -12 itself hides it.
      if(AppHelper.getInstance().getVideoSupportLevel(this)>-12) 
        menu.add(0, menuVideoCall, 0, R.string.menu_videocall).setIcon(R.drawable.menu_icon_video);
    } 
    catch (Throwable e) 
    { 
      AppHelper.getInstance().logError(3, "calloglist onCreateOptionsMenu", e); 
      return false;
    } 

    return true;
  }

  @Override
  protected void onRestart() 
  {
    try
    {
      super.onRestart();
      PhoneService.callLogDetailsActive = true;
      AppHelper.getInstance().log("EVENT, callogdetails restarted", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails onRestart", e); } 
  }

  @Override
  protected void onResume() 
  {
    try
    {
      super.onResume();
      PhoneService.callLogDetailsActive = true;
      AppHelper.getInstance().log("EVENT, callogdetails resumed", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails onResume", e); } 
  }

  @Override
  protected void onStop() 
  {
    try
    {
      super.onStop();
      PhoneService.callLogDetailsActive = true;
      AppHelper.getInstance().log("EVENT, callogdetails stopped", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "callogdetails onStop", e); } 
  }

  //remember the time of the last user interaction
  @Override
  public void onUserInteraction()
  {
    try
    {
      // Stores the time of every touch or key event in the shared PhoneService field.
      PhoneService.lastUserInteraction = SipSettings.now();
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(3, "callogdetails onUserInteraction", e); } 
  }

}
