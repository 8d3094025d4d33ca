/*
 * Shows one contact's details screen in one of two modes: a single unsaved number with a save
 * action, chosen when the intent's "fromclass" extra is non-empty, or a saved contact's phone and
 * SIP numbers with edit and delete, each number getting a call row and a message row. onCreate
 * copies the intent extras into static fields. onResume hides all twenty row pairs and starts a
 * ContactDetailsPopulateTask that is handed this activity, and populateData shows and fills the
 * rows in use and asks for presence. Row taps and options-menu items lead to handleCallbackClick,
 * startCallActivity, startChat and the add, edit and delete flows. The paths that reach
 * startCallActivity, startChatActivity, openAddContact or deleteContact finish this activity. The
 * static fields are shared by every instance and are overwritten by each onCreate; phoneNumbers
 * and sipNumbers are only read in this class.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;
import java.util.List;

public class ContactDetails extends Activity {
	
	/**
	 * Value of the "id" extra, assigned in onCreate.
	 */
	public static String rowId = "";
	/**
	 * Contact name from the "name" extra; it is shown in the header and passed on as "name" or
	 * "tofromname" to the call, edit and chat screens.
	 */
	public	static String displayName = "";
	/**
	 * Held statically, so it outlives this instance; onDestroy hides it. Its click listener
	 * receives this activity.
	 */
	public	static ImageButton favoriteButton = null;
	/**
	 * Shown or hidden by the block/unblock menu item so that it mirrors the blocklist state of
	 * contactId.
	 */
	public static ImageView blockedIcon = null;
	/**
	 * Contact key from the "contact_id" extra; the edit, delete and block actions and the
	 * call-screen extras all use it.
	 */
	static String	contactId = "";
	/**
	 * Saved contact's phone rows: index 0 holds the number and index 1 holds a type code as text,
	 * which populateData parses. Null or empty means there are no phone rows.
	 */
	public	static String[][] phoneNumbers = null;
	/**
	 * SIP rows; only index 0, the address, is read, and every shown SIP row is labelled with the
	 * SIP type.
	 */
	public	static String[][] sipNumbers = null;
	/**
	 * Single number from the "number" extra, used instead of the lists when callingClass is
	 * non-empty.
	 */
	public static String phoneNumber = "";
	/**
	 * Value of the "fromclass" extra. When it is non-empty, the screen, the menu and the call and
	 * message targets all switch to the one-number mode built on phoneNumber; null or empty means
	 * a saved contact.
	 */
	public	static String callingClass = "";
	
	/**
	 * Set in onCreate and cleared at the end of onDestroy, so it points at the latest live screen
	 * or is null.
	 */
	public static ContactDetails instance = null;
	
	static boolean loaded = false;
	/**
	 * Header text view; onCreate shows displayName in it, and populateData replaces that with
	 * phoneNumber in one-number mode.
	 */
	public	TextView nameView = null;
	/**
	 * Must be set to "chat" or "sms" before startChatActivity runs, because that method passes it
	 * on as the "action" extra.
	 */
	public		String chatAction = "";
	String firstCallAllNumber = "";//the first contact can be called
	String otherCallAllNumbers = "";//the second and other contacts who should be conferenced
	/**
	 * Started again on each onResume with this activity in its details field; onDestroy clears
	 * that link and cancels the task when the activity is finishing.
	 */
	private	ContactDetailsPopulateTask presenceTask = null;
	
	//menu item ids
	private final int menuEditId = 0;	
	/**
	 * Each id must stay distinct and a compile-time constant, because onMenuItemSelected uses
	 * these fields as switch case labels.
	 */
	private final int menuDeleteId = 1;
	private final int menuSaveId = 10;
	private final int menuCallId = 2;
	private final int menuMessageId = 3;
	private final int menuVideoCallId = 4;
	private final int menuCallAllId = 5;
	private final int menuBlockId = 6;
	
	/**
	 * Builds a comparison key for hasMultipleNumbers and the call-all item. It removes -, space,
	 * (, ), + and #, drops one leading "00" or else one leading "0", and then drops the first
	 * remaining character. Example: "+1 555-0100" becomes "15550100" and then "5550100". Null or
	 * empty input gives an empty string.
	 */
	private static String stripPhone(String StripME){
		String SipUriPreferredImpu = StripME;
		try{
		if(SipUriPreferredImpu != null && SipUriPreferredImpu.length() > 0){
			SipUriPreferredImpu = SipUriPreferredImpu.replace("-", "");
			SipUriPreferredImpu = SipUriPreferredImpu.replace(" ", "");
			SipUriPreferredImpu = SipUriPreferredImpu.replace("(", "");
			SipUriPreferredImpu = SipUriPreferredImpu.replace(")", "");
			SipUriPreferredImpu = SipUriPreferredImpu.replace("+", "");
			SipUriPreferredImpu = SipUriPreferredImpu.replace("#", "");
			
			// The two checks run in order, so "000123" loses "00" and then "0", giving "123"
			// before the final cut.
			if(SipUriPreferredImpu.indexOf("00") == 0)
				SipUriPreferredImpu = SipUriPreferredImpu.substring(2);
			if(SipUriPreferredImpu.indexOf("0") == 0)
				SipUriPreferredImpu = SipUriPreferredImpu.substring(1);
			
			// Input that strips down to nothing, such as "--" or "0", makes substring(1) throw;
			// the catch logs it and returns the partly stripped value, which here is empty.
			return SipUriPreferredImpu.substring(1);
		}
		return "";
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails StripPhone", e);
		}
		return SipUriPreferredImpu;
	}
	/**
	 * Collects the distinct stripPhone keys of all phone and SIP rows and reports whether more
	 * than one remains, so rows that differ only in formatting count once. Example: "+1 555-0100"
	 * and "1 (555) 0100" both give "5550100", so those two rows return false. Null or empty
	 * entries all give the empty key. Any exception is logged and false is returned.
	 */
	private static boolean hasMultipleNumbers(){
		try{
		List<String> numbers = new ArrayList<String>();
		
		if(phoneNumbers != null && phoneNumbers.length > 0){
			for(int i=0;i<phoneNumbers.length;i++){
				String SipUriPreferredImpu = phoneNumbers[i][0];
				
				SipUriPreferredImpu = stripPhone(SipUriPreferredImpu);
				
				boolean found = false;
				for(int k=0;k<numbers.size();k++){
					if(numbers.get(k).equals(SipUriPreferredImpu)){
						found = true;
						break;
					}
				}
				if(!found)
					numbers.add(SipUriPreferredImpu);
			}	
		}
		// SIP keys go into the same list, so a SIP entry whose key equals a phone key is not
		// counted again.
		if(sipNumbers != null && sipNumbers.length > 0){
			for(int i=0;i<sipNumbers.length;i++){
				String SipUriPreferredImpu = sipNumbers[i][0];
				
				SipUriPreferredImpu = stripPhone(SipUriPreferredImpu);
				
				boolean found = false;
				for(int k=0;k<numbers.size();k++){
					if(numbers.get(k).equals(SipUriPreferredImpu)){
						found = true;
						break;
					}
				}
				if(!found)
					numbers.add(SipUriPreferredImpu);
			}	
		}
		if(numbers.size() > 1) return true;
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails DisplayCallAll", e);
		}
		
		return false;
	}
	
	
	/**
	 * Fills the rows that onResume hid. One-number mode shows slot 1 with phoneNumber, the save
	 * action and an optional presence icon. Saved-contact mode shows edit and delete, one
	 * call/message slot pair per non-empty phone entry and then per SIP entry, and requests
	 * presence for those numbers. Every slot's click listener is attached again on each run. Any
	 * exception is logged and the rest of the method is skipped.
	 */
	public final void populateData() {
		try {
			// In one-number mode the header shows the raw number instead of a name.
			if(callingClass != null && callingClass.length() > 0){
				nameView.setText(phoneNumber);
			}
			else
				nameView.setText(displayName);
			
			
		
			//create all layouts and icons
			//field (save), edit & delete 
			LinearLayout layoutSave = (LinearLayout) findViewById(R.id.layout_save);
			// setupLayout runs here for all 43 row layouts: save, edit, delete and twenty call and
			// twenty message slots. onResume also runs it for save, edit and delete.
			AppHelper.getInstance().setupLayout(this, layoutSave, 0);
			LinearLayout layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
			AppHelper.getInstance().setupLayout(this, layoutEdit, 0);
			LinearLayout layoutDelete = (LinearLayout) findViewById(R.id.layout_delete);
			AppHelper.getInstance().setupLayout(this, layoutDelete, 0);
			//add event handler
			layoutSave.setOnClickListener(new ContactActionOneListener(this));
			layoutEdit.setOnClickListener(new ContactActionTwoListener(this));
			layoutDelete.setOnClickListener(new ContactActionThreeListener(this));
			//call layouts
			LinearLayout layoutCall1 = (LinearLayout) findViewById(R.id.layout_call_1);
			AppHelper.getInstance().setupLayout(this, layoutCall1, 0);
			LinearLayout layoutCall2 = (LinearLayout) findViewById(R.id.layout_call_2);
			AppHelper.getInstance().setupLayout(this, layoutCall2, 0);
			LinearLayout layoutCall3 = (LinearLayout) findViewById(R.id.layout_call_3);
			AppHelper.getInstance().setupLayout(this, layoutCall3, 0);
			LinearLayout layoutCall4 = (LinearLayout) findViewById(R.id.layout_call_4);
			AppHelper.getInstance().setupLayout(this, layoutCall4, 0);
			LinearLayout layoutCall5 = (LinearLayout) findViewById(R.id.layout_call_5);
			AppHelper.getInstance().setupLayout(this, layoutCall5, 0);
			LinearLayout layoutCall6 = (LinearLayout) findViewById(R.id.layout_call_6);
			AppHelper.getInstance().setupLayout(this, layoutCall6, 0);
			LinearLayout layoutCall7 = (LinearLayout) findViewById(R.id.layout_call_7);
			AppHelper.getInstance().setupLayout(this, layoutCall7, 0);
			LinearLayout layoutCall8 = (LinearLayout) findViewById(R.id.layout_call_8);
			AppHelper.getInstance().setupLayout(this, layoutCall8, 0);
			LinearLayout layoutCall9 = (LinearLayout) findViewById(R.id.layout_call_9);
			AppHelper.getInstance().setupLayout(this, layoutCall9, 0);
			LinearLayout layoutCall10 = (LinearLayout) findViewById(R.id.layout_call_10);
			AppHelper.getInstance().setupLayout(this, layoutCall10, 0);
			LinearLayout layoutCall11 = (LinearLayout) findViewById(R.id.layout_call_11);
			AppHelper.getInstance().setupLayout(this, layoutCall11, 0);
			LinearLayout layoutCall12 = (LinearLayout) findViewById(R.id.layout_call_12);
			AppHelper.getInstance().setupLayout(this, layoutCall12, 0);
			LinearLayout layoutCall13 = (LinearLayout) findViewById(R.id.layout_call_13);
			AppHelper.getInstance().setupLayout(this, layoutCall13, 0);
			LinearLayout layoutCall14 = (LinearLayout) findViewById(R.id.layout_call_14);
			AppHelper.getInstance().setupLayout(this, layoutCall14, 0);
			LinearLayout layoutCall15 = (LinearLayout) findViewById(R.id.layout_call_15);
			AppHelper.getInstance().setupLayout(this, layoutCall15, 0);
			LinearLayout layoutCall16 = (LinearLayout) findViewById(R.id.layout_call_16);
			AppHelper.getInstance().setupLayout(this, layoutCall16, 0);
			LinearLayout layoutCall17 = (LinearLayout) findViewById(R.id.layout_call_17);
			AppHelper.getInstance().setupLayout(this, layoutCall17, 0);
			LinearLayout layoutCall18 = (LinearLayout) findViewById(R.id.layout_call_18);
			AppHelper.getInstance().setupLayout(this, layoutCall18, 0);
			LinearLayout layoutCall19 = (LinearLayout) findViewById(R.id.layout_call_19);
			AppHelper.getInstance().setupLayout(this, layoutCall19, 0);
			LinearLayout layoutCall20 = (LinearLayout) findViewById(R.id.layout_call_20);
			AppHelper.getInstance().setupLayout(this, layoutCall20, 0);
			//message layouts
			LinearLayout layoutMessage1 = (LinearLayout) findViewById(R.id.layout_message_1);
			AppHelper.getInstance().setupLayout(this, layoutMessage1, 0);
			LinearLayout layoutMessage2 = (LinearLayout) findViewById(R.id.layout_message_2);
			AppHelper.getInstance().setupLayout(this, layoutMessage2, 0);
			LinearLayout layoutMessage3 = (LinearLayout) findViewById(R.id.layout_message_3);
			AppHelper.getInstance().setupLayout(this, layoutMessage3, 0);
			LinearLayout layoutMessage4 = (LinearLayout) findViewById(R.id.layout_message_4);
			AppHelper.getInstance().setupLayout(this, layoutMessage4, 0);
			LinearLayout layoutMessage5 = (LinearLayout) findViewById(R.id.layout_message_5);
			AppHelper.getInstance().setupLayout(this, layoutMessage5, 0);
			LinearLayout layoutMessage6 = (LinearLayout) findViewById(R.id.layout_message_6);
			AppHelper.getInstance().setupLayout(this, layoutMessage6, 0);
			LinearLayout layoutMessage7 = (LinearLayout) findViewById(R.id.layout_message_7);
			AppHelper.getInstance().setupLayout(this, layoutMessage7, 0);
			LinearLayout layoutMessage8 = (LinearLayout) findViewById(R.id.layout_message_8);
			AppHelper.getInstance().setupLayout(this, layoutMessage8, 0);
			LinearLayout layoutMessage9 = (LinearLayout) findViewById(R.id.layout_message_9);
			AppHelper.getInstance().setupLayout(this, layoutMessage9, 0);
			LinearLayout layoutMessage10 = (LinearLayout) findViewById(R.id.layout_message_10);
			AppHelper.getInstance().setupLayout(this, layoutMessage10, 0);
			LinearLayout layoutMessage11 = (LinearLayout) findViewById(R.id.layout_message_11);
			AppHelper.getInstance().setupLayout(this, layoutMessage11, 0);
			LinearLayout layoutMessage12 = (LinearLayout) findViewById(R.id.layout_message_12);
			AppHelper.getInstance().setupLayout(this, layoutMessage12, 0);
			LinearLayout layoutMessage13 = (LinearLayout) findViewById(R.id.layout_message_13);
			AppHelper.getInstance().setupLayout(this, layoutMessage13, 0);
			LinearLayout layoutMessage14 = (LinearLayout) findViewById(R.id.layout_message_14);
			AppHelper.getInstance().setupLayout(this, layoutMessage14, 0);
			LinearLayout layoutMessage15 = (LinearLayout) findViewById(R.id.layout_message_15);
			AppHelper.getInstance().setupLayout(this, layoutMessage15, 0);
			LinearLayout layoutMessage16 = (LinearLayout) findViewById(R.id.layout_message_16);
			AppHelper.getInstance().setupLayout(this, layoutMessage16, 0);
			LinearLayout layoutMessage17 = (LinearLayout) findViewById(R.id.layout_message_17);
			AppHelper.getInstance().setupLayout(this, layoutMessage17, 0);
			LinearLayout layoutMessage18 = (LinearLayout) findViewById(R.id.layout_message_18);
			AppHelper.getInstance().setupLayout(this, layoutMessage18, 0);
			LinearLayout layoutMessage19 = (LinearLayout) findViewById(R.id.layout_message_19);
			AppHelper.getInstance().setupLayout(this, layoutMessage19, 0);
			LinearLayout layoutMessage20 = (LinearLayout) findViewById(R.id.layout_message_20);
			AppHelper.getInstance().setupLayout(this, layoutMessage20, 0);
			
			// Each slot has its own call listener class and its own message listener class, and
			// all of them are constructed with this activity.
			layoutCall1.setOnClickListener(new ContactDetailsCall1Listener(this));
			layoutCall2.setOnClickListener(new ContactDetailsCall2Listener(this));
			layoutCall3.setOnClickListener(new ContactDetailsCall3Listener(this));
			layoutCall4.setOnClickListener(new ContactDetailsCall4Listener(this));
			layoutCall5.setOnClickListener(new ContactDetailsCall5Listener(this));
			layoutCall6.setOnClickListener(new CallButton6Listener(this));
			layoutCall7.setOnClickListener(new CallButton7Listener(this));
			layoutCall8.setOnClickListener(new CallButton8Listener(this));
			layoutCall9.setOnClickListener(new CallButton9Listener(this));
			layoutCall10.setOnClickListener(new CallButton10Listener(this));
			layoutCall11.setOnClickListener(new CallButton11Listener(this));
			layoutCall12.setOnClickListener(new CallButton12Listener(this));
			layoutCall13.setOnClickListener(new CallButton13Listener(this));
			layoutCall14.setOnClickListener(new CallButton14Listener(this));
			layoutCall15.setOnClickListener(new CallButton15Listener(this));
			layoutCall16.setOnClickListener(new CallButton16Listener(this));
			layoutCall17.setOnClickListener(new CallButton17Listener(this));
			layoutCall18.setOnClickListener(new CallButton18Listener(this));
			layoutCall19.setOnClickListener(new CallButton19Listener(this));
			layoutCall20.setOnClickListener(new CallButton20Listener(this));
			layoutMessage1.setOnClickListener(new DataMessage1ClickListener(this));
			layoutMessage2.setOnClickListener(new DataMessage2ClickListener(this));
			layoutMessage3.setOnClickListener(new DataMessage3ClickListener(this));
			layoutMessage4.setOnClickListener(new DataMessage4ClickListener(this));
			layoutMessage5.setOnClickListener(new DataMessage5ClickListener(this));
			layoutMessage6.setOnClickListener(new DataMessage6ClickListener(this));
			layoutMessage7.setOnClickListener(new DataMessage7ClickListener(this));
			layoutMessage8.setOnClickListener(new DataMessage8ClickListener(this));
			layoutMessage9.setOnClickListener(new DataMessage9ClickListener(this));
			layoutMessage10.setOnClickListener(new DataMessage10ClickListener(this));
			layoutMessage11.setOnClickListener(new DataMessage11ClickListener(this));
			layoutMessage12.setOnClickListener(new DataMessage12ClickListener(this));
			layoutMessage13.setOnClickListener(new DataMessage13ClickListener(this));
			layoutMessage14.setOnClickListener(new DataMessage14ClickListener(this));
			layoutMessage15.setOnClickListener(new DataMessage15ClickListener(this));
			layoutMessage16.setOnClickListener(new DataMessage16ClickListener(this));
			layoutMessage17.setOnClickListener(new DataMessage17ClickListener(this));
			layoutMessage18.setOnClickListener(new DataMessage18ClickListener(this));
			layoutMessage19.setOnClickListener(new DataMessage19ClickListener(this));
			layoutMessage20.setOnClickListener(new DataMessage20ClickListener(this));
			
			//display data
			int intNumberCount = 1;
			
			// One-number mode always uses slot 1.
			if(callingClass != null && callingClass.length() > 0){
				TextView call_type = (TextView) findViewById(R.id.type_1);
				TextView call_number = (TextView) findViewById(R.id.data_call_1);
				TextView message_number = (TextView) findViewById(R.id.data_message_1);
				
				call_type.setText(getResources().getString(R.string.type_other));
				call_number.setText(phoneNumber);
				message_number.setText(phoneNumber);
				
				layoutCall1.setVisibility(View.VISIBLE);
				
				// The message row shows only when SipSettings.messagingEnabled is positive; the
				// call row always shows.
				if (SipSettings.messagingEnabled > 0)
					layoutMessage1.setVisibility(View.VISIBLE);
				
				layoutSave.setVisibility(View.VISIBLE);
				
				// Presence icons are set when the presence level setting is positive or when
				// AppHelper reports presence as enabled.
				if(SipSettings.presenceLevel > 0 || AppHelper.getInstance().isPresenceEnabled()){
					//presence icons
					ImageView presenceCall = (ImageView) findViewById(R.id.presence_call_1);
					ImageView presenceMessage = (ImageView) findViewById(R.id.presence_msg_1);
					
					String presence = "";
					// Looks up PhoneService.presenceMap by the unformatted phoneNumber. Null or
					// empty gives the spacer image; each code "0" to "5" picks one drawable for
					// both icons, and any other code leaves the icons unchanged.
					presence = (String)PhoneService.presenceMap.get(phoneNumber);
					if(presence == null || presence.length() <= 0){
						presenceCall.setImageResource(R.drawable.spacer);
						presenceMessage.setImageResource(R.drawable.spacer);
					}
					else{
						if(presence.equals("0")){
							presenceCall.setImageResource(R.drawable.presence_grey);
							presenceMessage.setImageResource(R.drawable.presence_grey);
						}
						else if(presence.equals("1")){
							presenceCall.setImageResource(R.drawable.presence_white);
							presenceMessage.setImageResource(R.drawable.presence_white);
						}
						else if(presence.equals("2")){
							presenceCall.setImageResource(R.drawable.presence_yellow);
							presenceMessage.setImageResource(R.drawable.presence_yellow);
						}
						else if(presence.equals("3")){
							presenceCall.setImageResource(R.drawable.presence_orange);
							presenceMessage.setImageResource(R.drawable.presence_orange);
						}
						else if(presence.equals("4")){
							presenceCall.setImageResource(R.drawable.presence_red);
							presenceMessage.setImageResource(R.drawable.presence_red);
						}
						else if(presence.equals("5")){
							presenceCall.setImageResource(R.drawable.presence_green);
							presenceMessage.setImageResource(R.drawable.presence_green);
						}
					}
				}
			}
			else{
				// Saved-contact mode makes the edit and delete rows visible and leaves the save
				// row hidden.
				layoutEdit.setVisibility(View.VISIBLE);
				layoutDelete.setVisibility(View.VISIBLE);

				// Comma-separated numbers, collected across both loops, for a single presence
				// request.
				String StringPhonesForPresence = "";
				
				// intNumberCount is the next free slot. The phone and SIP loops share it, so SIP
				// rows continue after the phone rows. Null or empty numbers are skipped without
				// using a slot.
				if(phoneNumbers != null && phoneNumbers.length > 0){
					for(int i=0;i<phoneNumbers.length;i++){
						if(phoneNumbers[i][0] != null && phoneNumbers[i][0].length() > 0){
							// Slot views are found by building resource names such as
							// "layout_call_3" and resolving them through AppHelper.getResourceId,
							// so these names must match the layout ids of slots 1 to 20.
							String call_label = "layout_call_"+Integer.toString(intNumberCount);
							LinearLayout call = (LinearLayout) findViewById(AppHelper.getResourceId(call_label));
							String message_label = "layout_message_"+Integer.toString(intNumberCount);
							LinearLayout message = (LinearLayout) findViewById(AppHelper.getResourceId(message_label));				
							String type_label = "type_"+Integer.toString(intNumberCount);
							TextView call_type = (TextView) findViewById(AppHelper.getResourceId(type_label));
							String call_label_in = "data_call_"+Integer.toString(intNumberCount);
							TextView call_number = (TextView) findViewById(AppHelper.getResourceId(call_label_in));
							String message_label_in = "data_message_"+Integer.toString(intNumberCount);
							TextView message_number = (TextView) findViewById(AppHelper.getResourceId(message_label_in));
							
							call.setVisibility(View.VISIBLE);
							
							if (SipSettings.messagingEnabled > 0)
								message.setVisibility(View.VISIBLE);
							
							//display type
							String strType = "";
							try{
								// Index 1 is parsed as an int and compared with the type constants
								// from the static initializer. A missing or non-numeric value
								// throws, and the catch labels the row as other.
								int intType = Integer.parseInt(phoneNumbers[i][1].trim());
								
								// The first match in this order wins and an unmatched code falls
								// through to other; if the static initializer left every constant
								// at 0, a code of 0 matches home.
								if(intType == typeHome)
									strType = getResources().getString(R.string.type_home);
								else if(intType == typeMobile)
									strType = getResources().getString(R.string.type_mobile);
								else if(intType == typeWork)
									strType = getResources().getString(R.string.type_work);
								else if(intType == typeOther)
									strType = getResources().getString(R.string.type_other);
								else if(intType == typeFaxHome)
									strType = getResources().getString(R.string.type_fax_home);
								else if(intType == typeFaxWork)
									strType = getResources().getString(R.string.type_fax_work);
								else if(intType == typePager)
									strType = getResources().getString(R.string.type_pager);
								else
									strType = getResources().getString(R.string.type_other);
							}
							catch(Throwable e){
								AppHelper.getInstance().logError(4, "contactdetails PopulateData catch on String to int type conversion", e);
								strType = getResources().getString(R.string.type_other);
							}

							call_type.setText(strType);
							// The call row and the message row both display the same raw number.
							call_number.setText(phoneNumbers[i][0]);
							message_number.setText(phoneNumbers[i][0]);
							
							String StringPhone = phoneNumbers[i][0];
							if(StringPhone != null && StringPhone.length() > 0){
								// A number that indexOf already finds in the comma string is not
								// appended again.
								if(StringPhonesForPresence.indexOf(StringPhone) >= 0){//already added to the list
									
								}
								else{
									if(StringPhonesForPresence.length() > 0)
										StringPhonesForPresence += ",";
									StringPhonesForPresence += StringPhone;
								}
							}
							
							// The counter is checked after each shown row, and the loop stops once
							// it reaches 20.
							intNumberCount++;
							if(intNumberCount >= 20)
								break;
						}
					}
				}
				// SIP rows are always typed as SIP, and their message row is shown without
				// checking messagingEnabled.
				if(sipNumbers != null && sipNumbers.length > 0){
					for(int i=0;i<sipNumbers.length;i++){
						if(sipNumbers[i][0] != null && sipNumbers[i][0].length() > 0){
							String call_label = "layout_call_"+Integer.toString(intNumberCount);
							LinearLayout call = (LinearLayout) findViewById(AppHelper.getResourceId(call_label));
							String message_label = "layout_message_"+Integer.toString(intNumberCount);
							LinearLayout message = (LinearLayout) findViewById(AppHelper.getResourceId(message_label));				
							String type_label = "type_"+Integer.toString(intNumberCount);
							TextView call_type = (TextView) findViewById(AppHelper.getResourceId(type_label));
							String call_label_in = "data_call_"+Integer.toString(intNumberCount);
							TextView call_number = (TextView) findViewById(AppHelper.getResourceId(call_label_in));
							String message_label_in = "data_message_"+Integer.toString(intNumberCount);
							TextView message_number = (TextView) findViewById(AppHelper.getResourceId(message_label_in));
							
							call.setVisibility(View.VISIBLE);
							message.setVisibility(View.VISIBLE);
							//display type
							call_type.setText(getResources().getString(R.string.type_sip));
							call_number.setText(sipNumbers[i][0]);
							message_number.setText(sipNumbers[i][0]);
							
							String StringPhone = sipNumbers[i][0];
							if(StringPhone != null && StringPhone.length() > 0){
								if(StringPhonesForPresence.indexOf(StringPhone) >= 0){//already added to the list
									
								}
								else{
									if(StringPhonesForPresence.length() > 0)
										StringPhonesForPresence += ",";
									StringPhonesForPresence += StringPhone;
								}
							}
							
							intNumberCount++;
							if(intNumberCount >= 20)
								break;
						}
					}
				}
				// Dashes and parentheses are removed before the request, while spaces and +
				// remain. Example: "(012) 345-67,x@y" becomes "012 34567,x@y".
				if(SipSettings.presenceLevel > 0 || AppHelper.getInstance().isPresenceEnabled()){
					if(StringPhonesForPresence.length() > 0){
						
						StringPhonesForPresence = StringPhonesForPresence.replace("-", "");
						StringPhonesForPresence = StringPhonesForPresence.replace("-", "");
						StringPhonesForPresence = StringPhonesForPresence.replace("-", "");
						StringPhonesForPresence = StringPhonesForPresence.replace("(", "");
						StringPhonesForPresence = StringPhonesForPresence.replace(")", "");
						
						AppHelper.getInstance().requestPresence(StringPhonesForPresence);
					}
				}
			}
		} 
		catch (Throwable e) {
			AppHelper.getInstance().logError(2, "contactdetails PopulateData create", e);
		}
	}
	
	/**
	 * All seven type codes start at 0 and get their values in the static initializer below, which
	 * runs when the class loads.
	 */
	private static		int typeHome = 0;
	private static		int typeMobile = 0;
	private static		int typeWork = 0;	
	private static		int typeOther = 0;
	private static		int typeFaxHome = 0;
	private static		int typeFaxWork = 0;
	private static		int typePager = 0;
	
	//phone type values: read by reflection where ContactsContract exists, fixed values on older platforms
	static {
		// On SDK 5 and later the values come from the platform Phone class fields. If that lookup
		// fails, the catch only logs, and any code not yet read stays at 0.
		if(Build.VERSION.SDK_INT >= 5){
			try{
				Class<?> phoneKinds = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
				typeHome = (Integer) phoneKinds.getField("TYPE_HOME").get(phoneKinds);
				typeMobile = (Integer) phoneKinds.getField("TYPE_MOBILE").get(phoneKinds);
				typeWork = (Integer) phoneKinds.getField("TYPE_WORK").get(phoneKinds);
				typeOther = (Integer) phoneKinds.getField("TYPE_OTHER").get(phoneKinds);
				typeFaxHome = (Integer) phoneKinds.getField("TYPE_FAX_HOME").get(phoneKinds);
				typeFaxWork = (Integer) phoneKinds.getField("TYPE_FAX_WORK").get(phoneKinds);
				typePager = (Integer) phoneKinds.getField("TYPE_PAGER").get(phoneKinds);
			}
			catch(Throwable e){
				AppHelper.getInstance().log(3, "ERROR, contactdetails Throwable at contacts class loader: " + e.toString());
			}
		}
		else{
			typeHome = 1;
			typeMobile = 2;
			typeWork = 3;
			typeOther = 7;
			typeFaxHome = 5;
			typeFaxWork = 4;
			typePager = 6;
		}
	}
	
	long lastCallTime = 0;//we need to prevent multiclick
	/**
	 * Decides how a tapped number is dialled. Clicks less than 1000 ms after the last accepted one
	 * are ignored. When neither a callback URI of at least 4 characters nor an access number of at
	 * least 2 is configured, the number is dialled directly through startCallActivity. Otherwise
	 * AppSettings.callbackMode chooses between direct dialling and Phone.instance.callback. A null
	 * Phone.instance turns each callback branch into a no-op.
	 */
	public final void handleCallbackClick(String access_no)	{
		try{
			// Example: clicks at 0 ms and 600 ms run once, and a third click at 1000 ms runs
			// again, because the check is >= 1000.
			if (AppHelper.now() - lastCallTime >= 1000) {
				lastCallTime = AppHelper.now();
				
				AppHelper.getInstance().log(5, "EVENT, contactdetails HadleCallback onclick");

				if((AppSettings.callbackUri != null && AppSettings.callbackUri.length() >= 4) || (AppSettings.callbackAccessNumber != null && AppSettings.callbackAccessNumber.length() >= 2)){
					
					// Mode "0" always dials directly.
					if(AppSettings.callbackMode.equals("0")){
						startCallActivity(access_no, "", false);
					}
					else if(AppSettings.callbackMode.equals("1")){
						// Mode "1" dials directly when AppHelper.shouldCallDirectly says so and
						// uses callback when online. When offline it shows a dialog offering the
						// two call methods, which ChoiceListListener handles together with the
						// number.
						if(AppHelper.shouldCallDirectly((Context)this)){
							startCallActivity(access_no, "",false);
						}
						else if(!AppHelper.isOffline()){
								if(Phone.instance == null){
									
								}
								else{
									Phone.instance.callback(access_no, this);
								}	
						}
						else{
							AlertDialog.Builder builder2 = new AlertDialog.Builder(this); 
							builder2.setTitle(getResources().getString(R.string.callback_msg2)); 

							builder2.setItems(new CharSequence[] {getResources().getString(R.string.call_method_1), getResources().getString(R.string.call_method_2)}, new ChoiceListListener(this, access_no));
							AlertDialog diag = builder2.create();
							diag.show();
						}
					}
					else if(AppSettings.callbackMode.equals("2")){
							// Mode "2" uses callback only, and nothing happens while offline.
							if (AppHelper.isOffline())//no action here
							{
							}
							else{
								if(Phone.instance == null){
									
								}
								else{
									Phone.instance.callback(access_no, this);
								}	
							}
					}
					else if(AppSettings.callbackMode.equals("3")){
						// Mode "3" dials directly when shouldCallDirectly is true, and otherwise
						// uses callback whatever the offline state.
						if(AppHelper.shouldCallDirectly((Context)this))
							startCallActivity(access_no, "",false);
						else if(Phone.instance == null){
						}
						else{
							Phone.instance.callback(access_no, this);
						}	
					}
					else if(AppSettings.callbackMode.equals("4")){
						// Mode "4" uses callback without any checks; any unknown mode falls to the
						// direct dial below.
						if(Phone.instance == null){
						}
						else{
							Phone.instance.callback(access_no, this);
						}	
					}
					else{//fallback to default
						startCallActivity(access_no, "",false);
					}
				}
				else{
					startCallActivity(access_no, "",false);
				}
			}
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails HandleCallabckMode", e);
		}
	}
	/**
	 * Opens the Call screen for an outgoing call and finishes this activity. The first number goes
	 * through AppHelper.normalizeNumber, while the conference list in "morenumbers" is passed as
	 * given. The contact's name and id come from the static fields, and the video flag is sent as
	 * the string "true" or "false".
	 */
	public final void startCallActivity(String thenumbertocall, String thenumbertocallconf, boolean isvideocall) {
		try{
			// Records the call start in PhoneService, set 100 ms ahead of SipSettings.now().
			PhoneService.lastCallStartTime = SipSettings.now()+100;
			
			AppHelper.getInstance().log(4, "EVENT, contactdetails StartCallActivity called");

			String strNumber = AppHelper.normalizeNumber(thenumbertocall);
			
			Intent callActivity = new Intent(this, com.dravetor.GUI.Call.class);
			
			callActivity.putExtra("number", strNumber);
			
			callActivity.putExtra("morenumbers", thenumbertocallconf);
			
			callActivity.putExtra("name", displayName);
			callActivity.putExtra("id", contactId);
			
			callActivity.putExtra("type", "outgoing");
			
			if(isvideocall)
				callActivity.putExtra("isvideocall", "true");
			else
				callActivity.putExtra("isvideocall", "false");
			startActivity(callActivity);
			// Because this activity is finished, it is not on the back stack behind the Call
			// screen.
			finish();
			
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails StartCallActivity", e);
		}
		
	}
	/**
	 * Opens AddEditContact in add mode, prefilled with phoneNumber, the one-number mode value, and
	 * finishes this screen.
	 */
	public final void openAddContact() {
		try{
			AppHelper.getInstance().log(4, "EVENT, contactdetails SaveContact called");

			Intent addIntent = new Intent(this, AddEditContact.class);
			addIntent.putExtra("action", "add");
			addIntent.putExtra("numbertoadd", phoneNumber);
			startActivity(addIntent);
			finish();
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails SaveContact", e);
		}
	}

	long lastChatTime = 0;//we need to prevent multiclick
	/**
	 * Chooses chat or SMS for a number and opens Chat. Taps within 1000 ms of the last accepted
	 * one are ignored. Without SMS enabled, or with no SMS URI, the choice is always chat. chatSms
	 * "1" forces SMS, "2" forces chat, and "0" asks the user when the number looks like a phone
	 * number. Any other chatSms value opens nothing.
	 */
	public final void startChat(String ToDest) {
		try{
			if (AppHelper.now() - lastChatTime >= 1000) {
				lastChatTime = AppHelper.now();
				
				AppHelper.getInstance().log(3, "EVENT, contactdetails StartChat onclick");
				// The normalized number is what both the phone-number check and the Chat screen
				// receive.
				ToDest = AppHelper.normalizeNumber(ToDest);
				
				if(SipSettings.smsEnabled){
					if(AppSettings.smsUri == null || AppSettings.smsUri.length() <= 0){
						chatAction = "chat";
					    startChatActivity(ToDest);					    	
					}
					else if(AppSettings.chatSms.equals("1")){
						chatAction = "sms";
					    startChatActivity(ToDest);
					}
					else if(AppSettings.chatSms.equals("2")){
						chatAction = "chat";
					    startChatActivity(ToDest);
					}
					else if(AppSettings.chatSms.equals("0")){
						
						//check if it is a phone number
						String Phone = ToDest;
						// Everything up to and including the first + is dropped, and the rest must
						// then be 6 to 20 digits or spaces. Example: "+49 123 4567" leaves "49 123
						// 4567", which is 11 characters, so the dialog opens; "user@host" fails
						// and goes straight to chat.
						if(Phone.indexOf("+") >= 0)
							Phone = Phone.substring(Phone.indexOf("+")+1, Phone.length());//drop everything up to the +
						if(!Phone.matches("^[0-9 ]{6,20}$")){//if not phone number
							chatAction = "chat";
							startChatActivity(ToDest);
						}
						else
						    try {
								String strTitle = getResources().getString(R.string.chat_sms_title);
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
						    	
						    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						    	View layout = inflater.inflate(R.layout.adialog_chat_sms, (ViewGroup) findViewById(R.id.root_layout));

								Button chat_btn = (Button) layout.findViewById(R.id.btn_chat);
								AppHelper.getInstance().setupButton(this, chat_btn);
								Button sms_btn = (Button) layout.findViewById(R.id.btn_sms);
								AppHelper.getInstance().setupButton(this, sms_btn);
								
						        builder.setView(layout);
						        
						        AlertDialog chatOrSmsDialog = builder.create();
								chatOrSmsDialog.setTitle(strTitle);				        	        
								chatOrSmsDialog.setIcon(R.drawable.dropdown);
								chatOrSmsDialog.show();
						    
								// The listeners are attached after show(); each one receives the
								// number and the dialog.
								chat_btn.setOnClickListener(new ChatChoiceListener(this, ToDest, chatOrSmsDialog));
								sms_btn.setOnClickListener(new SmsChoiceListener(this, ToDest, chatOrSmsDialog));
							}
							catch(Throwable e){
								AppHelper.getInstance().logError(2, "contactdetails ChooseChatOrSms", e);
							}
					}
				}
				else{
					chatAction = "chat";
				    startChatActivity(ToDest);
				}
			}
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails StartChat", e);
		}
	}
	/**
	 * Opens AddEditContact in edit mode for contactId without finishing, so going back returns
	 * here and onResume rebuilds the rows.
	 */
	public final void openEditContact() {
		try{
			AppHelper.getInstance().log(4, "EVENT, contactdetails EditContact called");

			Intent addIntent = new Intent(this, AddEditContact.class);
			addIntent.putExtra("action", "edit");
			addIntent.putExtra("id", contactId);
			addIntent.putExtra("name", displayName);
			addIntent.putExtra("numbertoadd", "");
			startActivity(addIntent);
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails EditContact", e);
		}
	}
	/**
	 * Finishes this screen and starts Chat with the current chatAction, the number and
	 * displayName; callers must set chatAction first. finish() only marks the activity to end, so
	 * the lines after it still run.
	 */
	public final void startChatActivity(String thenumbertochat) {
		try{
			finish();
			AppHelper.getInstance().log(4, "EVENT, contactdetails StartChatActivity called");

			Intent chatActivity;
			chatActivity = new Intent(this, Chat.class);
			
			chatActivity.putExtra("action", chatAction);
			chatActivity.putExtra("tofrom", thenumbertochat);
			chatActivity.putExtra("tofromname", displayName);
			chatActivity.putExtra("message", "");
			
			startActivity(chatActivity);
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails StartChatActivity", e);
		}
	}
	
	/**
	 * confirm deleting a contact
	 */
	public final void confirmDeleteContact(){
		// The dialog cannot be dismissed with the back key; the OK and Cancel listeners both
		// receive this activity.
		try{
			String strTitle = getResources().getString(R.string.menu_delete_contact);
			String strMessage = getResources().getString(R.string.delete_contact_alert);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(strMessage);
			builder.setCancelable(false);

			builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ContactDetailsOkListener(this));
	    	builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new ContactDetailsCancelListener(this));
			
			AlertDialog alert = builder.create();
			alert.setTitle(strTitle);				        	        
			alert.setIcon(R.drawable.icon_warning);
			alert.show();
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactlist DeleteContactAlert", e);
		}
	}
	/**
	 * Asks AppHelper.deleteContact to remove contactId, then shows a toast on success or logs a
	 * failure, and finishes the screen in both cases. A failing toast is caught on its own, so
	 * finish() still runs.
	 */
	public final void deleteContact(){
		try{
		if(AppHelper.deleteContact(this, contactId)){
			String strMessage = getResources().getString(R.string.contact_deleted);
			try{
				Toast.makeText(this, strMessage, Toast.LENGTH_LONG).show();
			}
			catch(Throwable e){
				AppHelper.getInstance().logError(2, "contactdetails ShowToast", e);
			}
				
			AppHelper.getInstance().log(3, "EVENT, contactdetails DeleteContact - contact("+contactId+") deleted successfully");

		}
		else
			AppHelper.getInstance().log(3, "ERROR, contactdetails DeleteContact - contact("+contactId+") could not be deleted");
		
		finish();
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails DeleteContact", e);
		}
	}
	
	/**
	 * Only passes the change on to the base class and logs any exception.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		try{
			super.onConfigurationChanged(newConfig);
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactdetails onConfigurationChanged", e);
		}
	
	}
 	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this activity with AppHelper, loads the layout, and copies the intent extras
        // into the static fields before wiring the header, the favourite button and the blocked
        // icon. If there are no extras, getExtras() returns null and the reads that follow throw;
        // the catch logs this and the later fields stay unset.
        try{
        	super.onCreate(savedInstanceState);
        	
        	// instance is set first, so it is assigned even if a later step throws.
        	instance = this;
        	
        	AppHelper.getInstance();
			AppHelper.setCurrentActivity(this);
			AppHelper.getInstance().initContext((Context)this);
			
			setContentView(R.layout.contact_details);

			AppHelper.setupWindow(this);			
			
			AppHelper.getInstance().registerActivity(this);
	        
        	PhoneService.contactDetailsVisible = true;
			
			AppHelper.getInstance().logEvent("EVENT, contactdetails created", 5);

			
			
			LinearLayout layoutNumpadBG = (LinearLayout) findViewById(R.id.ctdetails_numpadbg);
			AppHelper.getInstance().setupBackground((Context)this, (View)layoutNumpadBG, 1);
			
	        // Each onCreate overwrites these static fields, so they reflect the most recently
	        // created screen.
	        Bundle extras = getIntent().getExtras();
	        
	        contactId = extras.getString("contact_id");
	        rowId = extras.getString("id");
	        displayName = extras.getString("name");
	        callingClass = extras.getString("fromclass");
	        phoneNumber = extras.getString("number");
	        	        
			nameView = (TextView) findViewById(R.id.name);
			nameView.setText(displayName);
						
			favoriteButton = (ImageButton) findViewById(R.id.btn_ct_favorite);
			favoriteButton.setOnClickListener(new FavoriteToggleListener(this));
			
			blockedIcon = (ImageView) findViewById(R.id.img_ct_blocked);
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(2, "contactdetails create", e);
		}
		
    }
    @Override
    protected void onDestroy(){
    	// Marks the screen as not visible, hides the shared favourite button and detaches the
    	// populate task.
    	try{
    		super.onDestroy();
		
    		PhoneService.contactDetailsVisible = false;		

			if(favoriteButton != null)
				favoriteButton.setVisibility(View.INVISIBLE);    		

	    	if(presenceTask != null){
	    		presenceTask.details = null;//when contactdetails destroyed, we must terminate this
	    		// The task is cancelled only when the activity is finishing, and cancel(false)
	    		// does not interrupt a task that is already running.
	    		if(isFinishing())
	    			presenceTask.cancel(false);
	    	}
	    	
	    	AppHelper.getInstance().logEvent("EVENT, contactdetails destroyed", 5);
    	}
    	catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactdetails onDestroy", e);
		}
    	
    	// Cleared outside the try, so it happens even if the base call or logging throws.
    	instance = null;
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
    	// Runs the action for the menu ids built in onPrepareOptionsMenu. Call, video and message
    	// use phoneNumber in one-number mode, otherwise the first phone row, else the first SIP
    	// row; with neither, nothing happens. Unknown ids go to the base class, and an exception
    	// is logged and returns false.
    	boolean ret = true;
    	
    	try{
	    	switch (item.getItemId()) {
		        case  menuEditId: {
		        	openEditContact();
		            return true;
		        }
		        case  menuDeleteId: {
		        	confirmDeleteContact();
		            return true;
		        }
		        case menuSaveId: {
		        	openAddContact();
		            return true;
		        }
		        case menuCallId: {
		        	if(callingClass != null && callingClass.length() > 0)
						startCallActivity(phoneNumber, "", false);						
					else{
						if(phoneNumbers != null && phoneNumbers.length > 0)
							startCallActivity(phoneNumbers[0][0], "", false);
						else if(sipNumbers != null && sipNumbers.length > 0)
							startCallActivity(sipNumbers[0][0], "", false);
					}
		            return true;
		        }
		        case menuVideoCallId: {
		        	if(callingClass != null && callingClass.length() > 0)
						startCallActivity(phoneNumber, "", true);						
					else{
						if(phoneNumbers != null && phoneNumbers.length > 0)
							startCallActivity(phoneNumbers[0][0], "", true);
						else if(sipNumbers != null && sipNumbers.length > 0)
							startCallActivity(sipNumbers[0][0], "", true);
					}
		            return true;
		        }
		        case menuMessageId: {
		        	if(callingClass != null && callingClass.length() > 0)
						startChat(phoneNumber);						
					else{
						if(phoneNumbers != null && phoneNumbers.length > 0)
							startChat(phoneNumbers[0][0]);
						else if(sipNumbers != null && sipNumbers.length > 0)
							startChat(sipNumbers[0][0]);
					}
		            return true;
		        }
		        case menuCallAllId: {
		        	try{
		        		// The same distinct-key check as hasMultipleNumbers decides whether to
		        		// call at all, but the call itself uses the raw numbers of every row,
		        		// duplicates included.
		        		List<String> numbers = new ArrayList<String>();
		        		
		        		if(phoneNumbers != null && phoneNumbers.length > 0){
		        			for(int i=0;i<phoneNumbers.length;i++){
		        				String SipUriPreferredImpu = phoneNumbers[i][0];
		        				
		        				SipUriPreferredImpu = stripPhone(SipUriPreferredImpu);
		        				
		        				boolean found = false;
		        				for(int k=0;k<numbers.size();k++){
		        					if(numbers.get(k).equals(SipUriPreferredImpu)){
		        						found = true;
		        						break;
		        					}
		        				}
		        				if(!found)
		        					numbers.add(SipUriPreferredImpu);
		        			}	
		        		}
		        		if(sipNumbers != null && sipNumbers.length > 0){
		        			for(int i=0;i<sipNumbers.length;i++){
		        				String SipUriPreferredImpu = sipNumbers[i][0];
		        				
		        				SipUriPreferredImpu = stripPhone(SipUriPreferredImpu);
		        				
		        				boolean found = false;
		        				for(int k=0;k<numbers.size();k++){
		        					if(numbers.get(k).equals(SipUriPreferredImpu)){
		        						found = true;
		        						break;
		        					}
		        				}
		        				if(!found)
		        					numbers.add(SipUriPreferredImpu);
		        			}	
		        		}
		        		
		        		// The first row becomes the dialled number and the rest are joined with
		        		// commas into the conference list. Example on first use: phones "111" and
		        		// "222" plus SIP "x@y" give first "111" and others "222,x@y,".
		        		if(numbers.size() > 1){
		        			AppHelper.getInstance().log(5, "EVENT, contactdetails PopulateData layoutcall onclick");
		        					        			
		        			if(phoneNumbers != null && phoneNumbers.length > 0){
		        				for(int i=0;i<phoneNumbers.length;i++){
			        				if(firstCallAllNumber.length() <= 0)
			        					firstCallAllNumber = phoneNumbers[i][0];
			        				else
			        					otherCallAllNumbers += phoneNumbers[i][0]+",";
			        			}	
		        			}
		        			if(sipNumbers != null && sipNumbers.length > 0){
		        				for(int i=0;i<sipNumbers.length;i++){
			        				if(firstCallAllNumber.length() <= 0)
			        					firstCallAllNumber = sipNumbers[i][0];
			        				else
			        					otherCallAllNumbers += sipNumbers[i][0]+",";
			        			}	
		        			}
		        			
		        			// Drops the trailing comma left after the last appended number,
		        			// turning "222,x@y," into "222,x@y".
		        			otherCallAllNumbers = otherCallAllNumbers.substring(0, otherCallAllNumbers.length()-1);
		        			
		        			startCallActivity(firstCallAllNumber, otherCallAllNumbers, false);
		        		}
		        	} 
		        	catch(Throwable e) {
		    			AppHelper.getInstance().logError(2, "contactdetails CallAll", e);
		    		}
		        	return true;
		        }
		        case menuBlockId: {
		        	
		        	// Toggles the block state: a blocked contact is unblocked and the icon hidden,
		        	// otherwise the contact is blocked and the icon shown; onPrepareOptionsMenu
		        	// picks the matching title next time.
		        	if(AppHelper.getInstance().isContactBlocked(contactId)){
		        		//unblock contact
		        		blockedIcon.setVisibility(View.INVISIBLE);
		        		
		        		//remove contact from blocklist
		        		AppHelper.getInstance().unblockContact(contactId);
		        	}
		        	else{
		        		//block contact		   
		        		blockedIcon.setVisibility(View.VISIBLE);
		        		
		        		//add contact to blocklist
		        		AppHelper.getInstance().blockContact(contactId);
		        	}
		            return true;
		        }
		        
		     }
	    	// Reached only for ids not handled above, since each case returns.
	    	ret = super.onMenuItemSelected(featureId, item);
    	}
    	catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactdetails onMenuItemSelected", e);
			ret = false;
		}
    	
    	return ret;
    }
    @Override
    protected void onPause() {
    	try{
    	// Logs the pause and keeps PhoneService.contactDetailsVisible set to true.
    	super.onPause();
    	
    	PhoneService.contactDetailsVisible = true;
		
		AppHelper.getInstance().logEvent("EVENT, contactdetails paused", 5);
    	}
    	catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactdetails onPause", e);
		}
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	// Rebuilds the menu from scratch each time it is about to show, so it follows the current
    	// mode, numbers and block state.
    	boolean ret = true;
    	
    	super.onPrepareOptionsMenu(menu);
    	
		try {
			menu.clear();
			if(callingClass != null && callingClass.length() > 0){
				menu.add(Menu.NONE, menuSaveId, Menu.NONE, R.string.add_edit_ct_save).setIcon(R.drawable.icon_save);
			}
			else{
				menu.add(Menu.NONE, menuEditId, Menu.NONE, R.string.menu_edit_contact).setIcon(R.drawable.icon_edit);
				menu.add(Menu.NONE, menuDeleteId, Menu.NONE, R.string.menu_delete_contact).setIcon(R.drawable.icon_delete);
			}

			// allnumbers counts raw rows, empty ones included, and the single call, message and
			// video items appear only when it is exactly 1. Example: one phone row and no SIP rows
			// gives 1; one of each gives 2, and only call-all can then show.
			int allnumbers = 0;
			if(phoneNumbers != null)
				allnumbers += phoneNumbers.length;
			if(sipNumbers != null)
				allnumbers += sipNumbers.length;
			
			if(allnumbers == 1){
				menu.add(Menu.NONE, menuCallId, Menu.NONE, R.string.menu_call).setIcon(R.drawable.icon_callaccess);
				menu.add(Menu.NONE, menuMessageId, Menu.NONE, R.string.menu_message).setIcon(R.drawable.menu_icon_chat);
				// Video is offered only when AppHelper's video support level is above -12.
				if(AppHelper.getInstance().getVideoSupportLevel((Context)this) > -12)
					menu.add(Menu.NONE, menuVideoCallId, Menu.NONE, R.string.menu_videocall).setIcon(R.drawable.menu_icon_video);
			}
			
			if(hasMultipleNumbers())
				menu.add(Menu.NONE, menuCallAllId, Menu.NONE, R.string.call_all).setIcon(R.drawable.icon_callall);
			
			// The block item's title reflects whether contactId is currently blocked.
			if(AppHelper.getInstance().isContactBlocked(contactId))
				menu.add(Menu.NONE, menuBlockId, Menu.NONE, R.string.menu_unblock_contact).setIcon(R.drawable.icon_clear_calllog);
			else
				menu.add(Menu.NONE, menuBlockId, Menu.NONE, R.string.menu_block_contact).setIcon(R.drawable.icon_clear_calllog);
			
		}
		catch (Throwable e) {
			AppHelper.getInstance().logError(3, "contactdetails onCreateOptionsMenu", e);
			ret = false;
		}
		
		return ret;
	}
    
    @Override
    protected void onRestart() {
    	try{
    	// Logs the restart and sets contactDetailsVisible to true.
    	super.onRestart();
    	
    	PhoneService.contactDetailsVisible = true;
    	
		AppHelper.getInstance().logEvent("EVENT, contactdetails restarted", 5);
    	}
    	catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactdetails onRestart", e);
		}
	}
    @Override
    protected void onResume() {
    	// Hides every slot and the save, edit and delete rows, then starts a new populate task
    	// with this activity attached, so each return to the screen rebuilds the rows from the
    	// current data.
    	super.onResume();
        try{
        	PhoneService.contactDetailsVisible = true;

			AppHelper.getInstance().logEvent("EVENT, contactdetails resumed", 5);
        	
    		// hiding all views; populateData() shows the ones in use
    		for(int i = 1; i <= 20; i++)
    		{
    			// Slots 1 to 20 are resolved by name, using the same names populateData builds.
    			LinearLayout call = (LinearLayout) findViewById(AppHelper.getResourceId("layout_call_"+Integer.toString(i)));
    			LinearLayout message = (LinearLayout) findViewById(AppHelper.getResourceId("layout_message_"+Integer.toString(i)));
				call.setVisibility(View.GONE);
				message.setVisibility(View.GONE);
    		}
    		
    		LinearLayout layoutSave = (LinearLayout) findViewById(R.id.layout_save);
    		AppHelper.getInstance().setupLayout(this, layoutSave, 0);
    		LinearLayout layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
    		AppHelper.getInstance().setupLayout(this, layoutEdit, 0);
    		LinearLayout layoutDelete = (LinearLayout) findViewById(R.id.layout_delete);
    		AppHelper.getInstance().setupLayout(this, layoutDelete, 0);
    		layoutSave.setVisibility(View.GONE);
    		layoutEdit.setVisibility(View.GONE);
    		layoutDelete.setVisibility(View.GONE);
    		
    		
			// A new task is created on each resume, and the field keeps only the latest one for
			// onDestroy.
			presenceTask = new ContactDetailsPopulateTask();
			presenceTask.details = this;//in order, that we can return data
			presenceTask.execute(this);
    		
        }
        catch(Throwable e){
  		  AppHelper.getInstance().logError(2, "contactdetails onResume", e);
  	  }
    }
      
    @Override
    protected void onStop() {
    	try{
    	// Logs the stop; contactDetailsVisible stays true here and is cleared only in onDestroy.
    	super.onStop();
    	
    	PhoneService.contactDetailsVisible = true;
    	AppHelper.getInstance().logEvent("EVENT, contactdetails stopped", 5);
    	}
    	catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactdetails onStop", e);
		}
    }
    @Override
	public void onUserInteraction(){
		try{
			// Stamps PhoneService.lastUserInteraction with SipSettings.now() on each key, touch or
			// trackball event that the platform reports to this activity.
			PhoneService.lastUserInteraction = SipSettings.now();
		}
		catch(Throwable e){
			AppHelper.getInstance().logError(3, "contactdetails onUserInteraction", e);
		}
	}


}
