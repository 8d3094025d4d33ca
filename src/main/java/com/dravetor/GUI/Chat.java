/*
 * Runs the SMS and chat conversation screen. History is loaded from a list file named by account
 * and peer, shown through ChatRowAdapter, grown as messages are sent or received, and written back
 * when the screen pauses. Rows live in the static messageRows list, tied to the static peer, so
 * the static helpers and the lifecycle methods share one copy. onCreate reads the intent extras
 * and hands list building to DelayedInitTask, while onNewIntent calls createChatList directly.
 * onResume reloads the rows from the file named by the target number field, and displayStatus
 * translates and colours service status text.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Chat extends ListActivity {
	/**
	 * Static, so the last status text and type carry over between instances; displayStatus keeps
	 * the text when it receives "Initialized".
	 */
	static String statusText="";
	static String statusType="";
	/**
	 * Number of the conversation currently shown; addMessage stores every row under this value,
	 * not under its own peer argument.
	 */
	public static String peer = "";
	public static String previousPeer = "";
	/**
	 * Rows of the open conversation, each a List of strings: 0 peer, 1 name, 2 text, 3 date, 4
	 * sent flag ("1" sent, "0" not sent), 5 optional id or server date. Null after onPause has
	 * saved them; onResume then reloads from disk.
	 */
	public static List messageRows = null;
	/**
	 * Set by addMessage and tested in onPause, so the history file is rewritten only when a row
	 * was added.
	 */
	public static boolean messagesChanged = false;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an activity exists.
	 */
	public static Chat instance =null;
	
	public TextView statusView=null;
	public TextView titleView=null;
	public EditText messageInput=null;
	public TableRow contactPickRow=null;
	public EditText toNumberInput=null;
	public ImageButton pickContactButton=null;
	public ScrollView messageScroll=null;
	public ImageButton sendButton=null;
	public TextView charCountView=null; 
	
	/**
	 * Left at 0 unless the header background is a ColorDrawable on API 11 or later; displayStatus
	 * compares it with Color.WHITE to choose grey or white status text.
	 */
	int headerBackgroundColor=0;
	
	/**
	 * Either "sms" or "chat", taken from the intent; it selects the file prefix, error texts and
	 * menu labels.
	 */
	public String action="";
	public String messageTypeLabel="";
	
	public boolean sentFlag=false;
	
	/**
	 * Backing list for ChatRowAdapter, holding maps with the keys name, text, date and sent_status
	 * that populateList builds from messageRows.
	 */
	final ArrayList adapterItems = new ArrayList();

	/**
	 * onCreateOptionsMenu and onMenuItemSelected use the literal ids 0, 1 and 2, which match these
	 * values.
	 */
	final int menuClose = 0;
	final int menuClearHistory = 1;
	final int menuFileTransfer = 2;


	
	/**
	 * Appends an incoming message to the stored history while no screen shows it, then raises that
	 * peer's unread count. It uses a local list, so the open screen's messageRows is left alone.
	 * For example, with account 1001 and peer 2002 a chat goes to "chata___1001___2002.txt".
	 */
	public static void saveMissedIncomingChat(String apppref, String peer, String peername, String message, String sdate) {
		try {
			// The lazy pattern strips anything tag-like, so "<b>hi</b>" becomes "hi".
			message=message.replaceAll("\\<.*?>","").trim();
			
			List messageRows = new ArrayList();
			if (apppref.equals("sms") && AppHelper.fileExists("smsa___"+PhoneService.sipUsername+"___"+peer+".txt")) {
				messageRows = (List)AppHelper.readListFile("smsa___"+PhoneService.sipUsername+"___"+peer+".txt");
			}
			else if (apppref.equals("chat") && AppHelper.fileExists("chata___"+PhoneService.sipUsername+"___"+peer+".txt")) {
				messageRows = (List)AppHelper.readListFile("chata___"+PhoneService.sipUsername+"___"+peer+".txt");
			}
	    	
			String date=AppHelper.formatDate(AppHelper.currentTime());
			// A missing name, or a name equal to the number, is replaced with the contact name
			// looked up for the number.
			if (peername==null || peername.trim().length()<=0 || peer.equals(peername)) {
				peername=Call.getContactNameFromNumber(peer, true);
			}
			

			List messageRow = new ArrayList();
				messageRow.add(0, peer);
				messageRow.add(1, peername);
				messageRow.add(2, message);
				messageRow.add(3, date);
				// Incoming rows are always marked as sent, and sdate goes into slot 5.
				messageRow.add(4, "1");
				messageRow.add(5, sdate);

			
			messageRows.add(messageRow);
	    	

			// The file is deleted before writing, so the write replaces the whole history with the
			// list that was just extended.
			if (apppref.equals("sms")) {
		    	if (AppHelper.fileExists("smsa___"+PhoneService.sipUsername+"___"+peer+".txt")) {
		    		AppHelper.deleteFile("smsa___"+PhoneService.sipUsername+"___"+peer+".txt");
				}
				AppHelper.writeListFile(messageRows,"smsa___"+PhoneService.sipUsername+"___"+peer+".txt");
			}
			else if (apppref.equals("chat")) {
		    	if (AppHelper.fileExists("chata___"+PhoneService.sipUsername+"___"+peer+".txt")) {
		    		AppHelper.deleteFile("chata___"+PhoneService.sipUsername+"___"+peer+".txt");
				}
				AppHelper.writeListFile(messageRows,"chata___"+PhoneService.sipUsername+"___"+peer+".txt");
			}				

			if (apppref.equals("sms")) {
				// An absent or non-positive count restarts at 1; a count of 3 becomes 4.
				if (PhoneService.unreadSmsCounts.get(peer)!=null && PhoneService.unreadSmsCounts.get(peer)>0) {
					PhoneService.unreadSmsCounts.put(peer, PhoneService.unreadSmsCounts.get(peer)+1);
				} else {
					PhoneService.unreadSmsCounts.put(peer, 1);
				}
			} else if (apppref.equals("chat")) {
				if (PhoneService.unreadChatCounts.get(peer)!=null && PhoneService.unreadChatCounts.get(peer)>0) {
					PhoneService.unreadChatCounts.put(peer, PhoneService.unreadChatCounts.get(peer)+1);
				} else {
					PhoneService.unreadChatCounts.put(peer, 1);
				}
			}

		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat SaveMissedIncomingChat", e);
		}

	}
	
	/**
	 * Builds one row and appends it to the shared messageRows, creating the list if needed, and
	 * sets messagesChanged first. err tags the last step reached, so the log shows where a failure
	 * happened.
	 */
	private static void addMessage(String peer, String peername, String date, String message, String sent) {
		int err=0;
		try {
			messagesChanged=true;
			if (message==null) {
				AppHelper.getInstance().log("ERROR, Chat AddMessage message is empty (null)",3);
				return;
			}
			err++; //1
			if (date==null || date.trim().length()<=0) {
				date=AppHelper.formatDate(AppHelper.currentTime());
			}
			err++; //2
			
			// The contact lookup runs only when the number is non-empty; otherwise a null name
			// becomes "".
			if (peername==null || peername.trim().length()<=0 || peer.equals(peername)) {
				if (peer!=null && peer.length()>0)
				peername=Call.getContactNameFromNumber(peer, true);
			}
			err++; //3
			if (peername==null) peername="";
			err++; //4
			if (Chat.peer==null) {
				Chat.peer="";
			}
			err++; //5
			
			// the row is always stored under the current chat peer
			List messageRow = new ArrayList();
			messageRow.add(0, Chat.peer);
			err=8;
			messageRow.add(1, peername);
			err++; //9
			messageRow.add(2, message);
			err++; //10
			messageRow.add(3, date);
			err++; //11
			// Only an explicit value other than "1" marks the row unsent; null or empty counts as
			// sent.
			if (sent==null || sent.length()<=0 || sent.equals("1")) messageRow.add(4, "1");
			else messageRow.add(4, "0");
			err++; //12
			// For this brand slot 5 holds a counter: one more than the last row's id, so a last id
			// of "4" gives "5". An empty list starts at "0", and an unparseable last id leaves iid
			// at 0, giving "1".
			if (SipSettings.brandId==39) {
				int iid=0;
				if (messageRows!=null && messageRows.size()>0) {
					try {
						String id=(String)((List)messageRows.get(messageRows.size()-1)).get(5); //0 based index
						iid=Integer.parseInt(id);//iid starts 0
					} catch (Throwable e) {
						AppHelper.getInstance().logError(2,"chat AddMessage can't convert msg id", e);
					}
					messageRow.add(5, Integer.toString(iid+1));
				}
				else messageRow.add(5, "0");
			}
			
			if (messageRows==null) messageRows=new ArrayList();
			err++; //13
			messageRows.add(messageRow);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat AddMessage ("+Integer.toString(err)+")", e);
		}
	}

	/**
	 * The argument is the history file name that onMenuItemSelected built, despite the parameter
	 * name; ClearHistoryOkListener receives it along with this activity.
	 */
	private void showClearHistoryDialog(final String peer) {
		try {
			String message;
			String title;
			title = getResources().getString(R.string.menu_chat_clear_history);
			message = getResources().getString(R.string.delete_chat_alert);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_ok), new ClearHistoryOkListener(this, peer))
			.setNegativeButton(getResources().getString(R.string.btn_cancel), new ClearHistoryCancelListener(this));

			AlertDialog alert = builder.create();

			alert.setTitle(title);
			alert.setIcon(R.drawable.icon_warning);


			alert.show();
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat ClearHistoryAlert", e);
		}
	}

		
	/**
	 * Turns each row into an adapter map, adding ": " after the name and choosing the warning icon
	 * when slot 4 is "0" and the spacer otherwise. It appends without clearing, so callers clear
	 * adapterItems beforehand when they need a fresh list.
	 */
	private void populateList() {
		try {
			HashMap item;
			if (messageRows!=null) {
				for (int i=0; i<messageRows.size(); i++) {
					item = new HashMap();
					item.put( "name", (String)((List)messageRows.get(i)).get(1)+": " );
					item.put( "text", ""+(String)((List)messageRows.get(i)).get(2) );
					item.put( "date", ""+(String)((List)messageRows.get(i)).get(3) );					
					if (((String)((List)messageRows.get(i)).get(4)).equals("0")) {
						item.put( "sent_status",	R.drawable.icon_warning );
					}
					else{
						item.put( "sent_status",	R.drawable.spacer );
					}
					adapterItems.add( item );
				}
			}
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat populateList", e);
		}
	}

	/**
	 * Rebuilds the whole list from messageRows after a message is added or the rows are reloaded.
	 * The adapter wraps adapterItems, so clearing and refilling that list after construction still
	 * shows in it. Setting the adapter again after populateList makes the view pick up the new
	 * rows, and the selection moves to the last row.
	 */
	private void refreshList() {
		ChatRowAdapter adapter;
		int err=0;
		try {
			adapter = new ChatRowAdapter(
					this,
					adapterItems,
					new String[] { "name", "text", "date", "sent_status"},
					new int[] { R.id.name, R.id.text, R.id.date, R.id.sent_status}
			);
			err++; //1
			adapterItems.clear();
			err++; //2
			
    		setListAdapter(adapter);
			err++; //3
    		populateList();
			err++; //4
			setListAdapter(adapter);
			err++; //5
			registerForContextMenu(getListView());
			err++; //6
			ListView lv=getListView();
			err++; //7
			lv.setSelection(messageRows.size()-1);
			err++; //8
			lv.setTextFilterEnabled(false);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat RefreshList ("+Integer.toString(err)+")", e);
		}
	}

	/**
	 * Sends the typed text to the number in the target field and records it as a row from "me",
	 * marked sent or unsent. An empty target shows the SMS or chat error toast and sends nothing,
	 * and empty text does nothing at all.
	 */
	public final void sendMessage() {
		try {
			String message = messageInput.getText().toString();
			String tonumber=toNumberInput.getText().toString().trim();
			if (tonumber==null || tonumber.length()<=0) {
				if (action.equals("sms")) showToast(getResources().getString(R.string.err_msg_15));
				else showToast(getResources().getString(R.string.err_msg_16));
				return;
			}
			// For this brand the target number is normalized before sending.
			if (SipSettings.brandId==39) tonumber=AppHelper.normalizeNumber(tonumber);
			if (message!=null && message.length()>0) {
				if (action.equals("sms")) {
					messageInput.setText("");
					// If sendSms returns, the SMS counts as handed off; an exception skips the row
					// and is only logged.
					AppHelper.getInstance().sendSms(AppSettings.smsUri, "", PhoneService.sipUsername, tonumber, message, "Chat");
					sentFlag=true;
					PhoneService.smsCounter=11950;
				}
				else { //chat
					// Without a running service or stack the chat is not sent and is shown with a
					// warning icon below.
					if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) {
						PhoneService.instance.sipStack.sendChat(tonumber, message);
						sentFlag = true;
					}
					else sentFlag = false;
					messageInput.setText("");
				}
				// sentFlag reflects whether this message was handed off for sending.
				if (sentFlag) {
					addMessage(PhoneService.sipUsername, getResources().getString(R.string.me), "", message, "1");
					refreshList();
				}
				else {
					addMessage(PhoneService.sipUsername, getResources().getString(R.string.me), "", message, "0");
					refreshList();
				}
			}
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat SendMessage", e);
		}
	}
	
	/**
	 * Tags are stripped but the text is not trimmed. The empty name makes addMessage look up the
	 * contact name for Chat.peer.
	 */
	final public void showIncomingChat(String message) {
		try {
			message = message.replaceAll("\\<.*?>","");
			addMessage(Chat.peer, "", "", message, "1");
			refreshList();
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat ShowIncommingChat", e);
		}
	}
	
	/**
	 * Stores the type and, unless the message is "Initialized", the text, then shows the
	 * translated text. "Call duration: " and "Registered. Credit: " are translated only as
	 * prefixes, so their numbers stay intact.
	 */
	public final void displayStatus(String message, String type) {
		try {
			if (statusView==null || statusView==null || message==null || type==null) return;
	
			statusType=type;
			
			if (!message.equals("Initialized")) {
				statusText=message;
			}
			String mes=statusText;
			
			if (mes.toLowerCase().indexOf("call duration:")>=0) {
				mes = mes.replace("Call duration: ", SipSettings.getInstance().translate("Call duration: "));
			}
			else if (mes.toLowerCase().indexOf("registered. credit:")>=0) {
				mes = mes.replace("Registered. Credit: ", SipSettings.getInstance().translate("Registered. Credit: "));
			}
			else {
				mes = SipSettings.getInstance().translate(mes);
			}
			
			statusView.setText(mes);
	
			// Text checks come before type checks, so a "Registered" text gets the theme status
			// colour even when its type is "ERROR". An unmatched type keeps the previous colour.
			if (statusText.equals("Registered") || statusText.equals("Registered.")
			|| (statusText.equals("InProgress")) || (statusText.equals("Ringing"))
			|| (statusText.equals("InCall")) || statusText.equals("Speaking") || statusText.equals("MidCall") || statusText.indexOf("Speaking")>=0 || statusText.equals("Chat") || statusText.indexOf("Registered")>=0) {
				statusView.setTextColor(Color.parseColor( AppHelper.getInstance().getStatusColor((Context)this) ));
			}
			else if (statusText.toLowerCase().indexOf("success")>=0) {
				statusView.setTextColor(Color.parseColor("#4EC200"));
			}
			else if ((statusType.equals("STATUS")) || (statusType.equals("EVENT"))) {
				if (headerBackgroundColor==Color.WHITE) {
					statusView.setTextColor(Color.parseColor("#888888"));
				}
				else {
					statusView.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
			else if (statusType.equals("WARNING")) {
				statusView.setTextColor(Color.parseColor("#D28F00"));
			}
			else if ((statusType.equals("ERROR")) || (statusText.indexOf("Register Failed")>=0) || ((statusText.indexOf("Not registered")>=0))) {
				statusView.setTextColor(Color.parseColor("#FF0000"));
			}
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2, "chat DisplayStatus", e);
		}
	}
	
	/**
	 * Opens the conversation for Chat.peer. It clears the peer's unread count and loads that
	 * peer's history, or shows the contact picker row when no file exists. It then appends the
	 * passed message as a received row, fills the target field and wires the send, pick and text
	 * listeners. messageRows is replaced with a new list, so rows of a previous peer are dropped.
	 */
	final public void createChatList(String peername, String date, String message ) {
		try {
			if (Chat.peer!=null && Chat.peer.length()>0) {
				if (action.equals("sms") && PhoneService.unreadSmsCounts.get(Chat.peer)!=null) {
					PhoneService.unreadSmsCounts.remove(Chat.peer);
				}
				else if (action.equals("chat") && PhoneService.unreadChatCounts.get(Chat.peer)!=null) {
					PhoneService.unreadChatCounts.remove(Chat.peer);
				}
			}
			
			if (Chat.peer!=null && Chat.peer.length()>0) {
				if (peername==null || Chat.peer.equals(peername)) {
					peername=Call.getContactNameFromNumber(Chat.peer, true);
				}
			}
	
			Chat.messageRows = new ArrayList();
			if (action.equals("sms")) {
				messageTypeLabel = getResources().getString(R.string.msg_type_sms);	
				if (AppHelper.fileExists("smsa___"+PhoneService.sipUsername+"___"+Chat.peer+".txt")) {
					Chat.messageRows = (List)AppHelper.readListFile("smsa___"+PhoneService.sipUsername+"___"+Chat.peer+".txt");
				}
				else contactPickRow.setVisibility(View.VISIBLE); //allow picking contact (new sms)
			}
			else {
				messageTypeLabel = getResources().getString(R.string.msg_type_chat);	
				if (AppHelper.fileExists("chata___"+PhoneService.sipUsername+"___"+Chat.peer+".txt")) {
					Chat.messageRows = (List)AppHelper.readListFile("chata___"+PhoneService.sipUsername+"___"+Chat.peer+".txt");
				}
				else contactPickRow.setVisibility(View.VISIBLE); //allow picking contact (new chat)
			}
			
			titleView.setText(messageTypeLabel);
			// The message from the intent is appended only when it is non-empty, so opening a
			// conversation without one just shows its history.
			if (message!=null && message.length()>0) {
				addMessage(Chat.peer, peername, date, message, "1");
			}
			if (Chat.peer!=null && Chat.peer.length()>0) {
				toNumberInput.setText(Chat.peer);
				messageInput.setFocusable(true);
				messageInput.requestFocus();
			}
			AppHelper.getInstance().log("EVENT, chat created", 5);
			
			sendButton.setOnClickListener(new SendButtonClickListener(this));
			
			pickContactButton.setOnClickListener(new CreateChatPickListener(this));
			
			messageInput.addTextChangedListener(new ChatTextWatcher(this));
			
			ChatRowAdapter adapter = new ChatRowAdapter(
					this,
					adapterItems,
					new String[] { "name", "text", "date", "sent_status"},
					new int[] { R.id.name, R.id.text, R.id.date, R.id.sent_status}
			);
			populateList();
			ListView lv=getListView();
			// TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the newest row in view as rows are added.
			lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			setListAdapter(adapter);
			registerForContextMenu(getListView());
			lv.setSelection(Chat.messageRows.size()-1);
			lv.setTextFilterEnabled(false);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat CreateChatList", e);
		}
	}

	public final void showToast(String msg) {
		try {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat ShowToast", e);
		}
	}
	    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The configuration change is only passed to the superclass, with any error logged.
		try {
	        super.onConfigurationChanged(newConfig);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onConfigurationChanged", e);
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// instance is published before the layout is built.
			instance=this;
			AppHelper.getInstance();
			AppHelper.registerActivity(this);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat create config window",e);
		}
		
		try {
			AppHelper.getInstance().applyTheme((Context)this);
			setContentView(R.layout.chat_list);
			
			TableRow headerRow = (TableRow)findViewById(R.id.chat_row_header);
			try {
				// ColorDrawable.getColor needs API 11, so on older devices the colour stays 0.
				if (AppHelper.getApiLevel()>=11) {
					Drawable drawable = headerRow.getBackground();
					if (drawable instanceof ColorDrawable) {
						headerBackgroundColor = ((ColorDrawable) drawable).getColor();
					}
				}
			}
			catch (Throwable e) {
				AppHelper.getInstance().logError(2,"chat create set header background color",e);
			}
			
			AppHelper.initWindow(this);
    		AppHelper.getInstance().applySkin(this);
    		
    		// Marks the chat screen as visible and active for PhoneService before any status
    		// refresh it triggers.
    		PhoneService.chatVisible=true;
    		PhoneService.activeScreen=1;
			if (PhoneService.needsRefresh && PhoneService.instance!=null) PhoneService.instance.refreshStatus();
			
			statusView = (TextView) findViewById(R.id.status);
			titleView = (TextView) findViewById(R.id.title);
			messageInput = (EditText) findViewById(R.id.message);
			contactPickRow = (TableRow) findViewById(R.id.layout_pick_ct);
			toNumberInput = (EditText) findViewById(R.id.to_number);
			pickContactButton = (ImageButton)findViewById(R.id.pick_contact);
			AppHelper.getInstance().styleImageButton(this,pickContactButton,0);
			messageScroll = (ScrollView) findViewById(R.id.msg_scroll);
			sendButton = (ImageButton) findViewById(R.id.send);
			charCountView = (TextView) findViewById(R.id.char_count);

			if (SipSettings.brandId==49) toNumberInput.setTextColor( getResources().getColor(R.color.text_color_theme_13) );
			
			String name="";
			String date="";
			String msg="";
			// The peer shown before these extras replace it.
			previousPeer=peer;

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				action=extras.getString("action");
				peer=extras.getString("tofrom");
				name=extras.getString("tofromname");
				date=extras.getString("date");
				// The "message" extra is stripped of tags and trimmed here, whereas onNewIntent
				// passes it on unchanged.
				msg=extras.getString("message").replaceAll("\\<.*?>","").trim();
			}
	
			statusText = TabWidget.statusMessage;
			statusType = TabWidget.statusType;

			displayStatus(getResources().getString(R.string.loading), "EVENT");
			
			// The rest of setup runs in DelayedInitTask with the extracted name, date and message
			// 110 ms later, after the loading status has been shown.
			new Handler().postDelayed(new DelayedInitTask(this, name,date,msg), 110);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat create initialize",e);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Id 0 closes the screen with a label that depends on action. Clear history (1) is
			// offered only when rows exist, and file transfer (2) only when enabled, ordered at
			// 90.
			if (action.equals("chat")) menu.add(0, 0, 0, R.string.menu_close_chat).setIcon(R.drawable.icon_logout);
			else     menu.add(0, 0, 0, R.string.menu_close_sms).setIcon(R.drawable.icon_logout);
			if (messageRows!=null && messageRows.size()>0)
			menu.add(0, 1, 0, R.string.menu_chat_clear_history).setIcon(R.drawable.icon_delete);
			if (SipSettings.fileTransferEnabled) menu.add(0, 2, 90, R.string.menu_filetransfer).setIcon(R.drawable.icon_sendlog);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onCreateOptionsMenu", e);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			
			PhoneService.chatVisible = false;
			
			AppHelper.getInstance().log("EVENT, chat destroyed", 5);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onDestroy", e);
		}
		// Cleared outside the try, so it is reset even if the teardown above throws.
		instance=null;
	}

	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		try {
			switch (item.getItemId()) {
				case 0:
					finish();
				break;
				// The history file is named from the target field, not from Chat.peer, so it
				// matches the file onPause writes.
				case 1: //CLEARHISTORY
					try {
						String peer = toNumberInput.getText().toString().trim();
						if (peer!=null && peer.length() > 0) {
							if (action.equals("sms")) showClearHistoryDialog("smsa___"+PhoneService.sipUsername+"___"+peer+".txt");
							else showClearHistoryDialog("chata___"+PhoneService.sipUsername+"___"+peer+".txt");
						}
					} catch (Throwable e) {
						AppHelper.getInstance().logError(3,"chat ClearHistory", e);
					}
				break;
				case 2:
					 {
						try {
							String destination=toNumberInput.getText().toString();
							if (destination==null) destination="";
							destination=destination.trim();
							
							Intent myIntent = new Intent(this, FileTransfer.class);
							// The destination extra is added only when the field is non-empty.
							if (destination.length()>0) myIntent.putExtra("destination", destination);
				    		startActivity(myIntent);
						} catch (Throwable e) {
							AppHelper.getInstance().logError(2,"chat FileTransfer", e);
						}
					 }
				break;
				default:
					return super.onMenuItemSelected(featureId, item);
			}
			return true;
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onMenuItemSelected", e);
		}
		return false;
	}
	
	/**
	 * Handles a new conversation request for the running activity, replacing action and peer with
	 * the new extras. The list is then rebuilt through createChatList, whether or not the peer
	 * changed.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			
			String name="";
			String date="";

			String msg="";
			previousPeer=peer;
				
			Bundle extras = intent.getExtras();
			if (extras != null) {
				action=extras.getString("action");
				peer=extras.getString("tofrom");
				name=extras.getString("tofromname");
				date=extras.getString("date");
				// Unlike onCreate, the message is passed on with its tags.
				msg=extras.getString("message");
				
				if (peer!=null && peer.length()>0) {
					if (action.equals("sms") && PhoneService.unreadSmsCounts.get(peer)!=null) {
						PhoneService.unreadSmsCounts.remove(peer);
					}
					else if (action.equals("chat") && PhoneService.unreadChatCounts.get(peer)!=null) {
						PhoneService.unreadChatCounts.remove(peer);
					}
				}
				
				if (peer!=null && peer.length()>0) {
					if (name==null || peer.equals(name)) {
						name=Call.getContactNameFromNumber(peer, true);
					}
				}
	
				if (previousPeer.equals(peer)) {
					createChatList(name, date, msg);
				}
				else {
					createChatList(name, date, msg);
				}
			}
		} catch (Throwable e) {
			AppHelper.getInstance().logError(2,"chat onNewIntent", e);
		}
	}
	
	@Override
	protected void onPause() {
		try {
			super.onPause();
			
			PhoneService.chatVisible = false;
			
			// An adapter over the emptied adapterItems blanks the list while the activity is
			// paused.
			ChatRowAdapter adapter = new ChatRowAdapter(
					this,
					adapterItems,
					new String[] { "name", "text", "date", "sent_status"},
					new int[] { R.id.name, R.id.text, R.id.date, R.id.sent_status}
			);
			adapterItems.clear();
			setListAdapter(adapter);

			
			String peer = toNumberInput.getText().toString().trim();
			// Saves only when a row was added, the target field is non-empty and there are rows,
			// so an empty conversation never creates a file. After saving, the rows and Chat.peer
			// are dropped, which tells onResume to reload from disk.
			if (messagesChanged && peer!=null && peer.length()>0 && messageRows!=null && messageRows.size()>0) {
				if (action.equals("sms")) {
					if (AppHelper.fileExists("smsa___"+PhoneService.sipUsername+"___"+peer+".txt")) {
						AppHelper.deleteFile("smsa___"+PhoneService.sipUsername+"___"+peer+".txt");
					}
					AppHelper.writeListFile(messageRows,"smsa___"+PhoneService.sipUsername+"___"+peer+".txt");
				}
				else if (action.equals("chat")) {
					if (AppHelper.fileExists("chata___"+PhoneService.sipUsername+"___"+peer+".txt")) {
						AppHelper.deleteFile("chata___"+PhoneService.sipUsername+"___"+peer+".txt");
					}
					AppHelper.writeListFile(messageRows,"chata___"+PhoneService.sipUsername+"___"+peer+".txt");
				}
				if (messageRows!=null) messageRows.clear();
				messageRows=null;
				Chat.peer="";
			}
			
			AppHelper.getInstance().log("EVENT, chat paused", 5);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onPause", e);
		}
	}
	
	@Override
	protected void onRestart() {
		try {
			super.onRestart();
			
			PhoneService.chatVisible = true;
			
			AppHelper.getInstance().log("EVENT, chat restarted", 5);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onRestart", e);
		}
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			
			PhoneService.chatVisible = true;
			
			String resumePeer = toNumberInput!=null ? toNumberInput.getText().toString().trim() : "";
			// Reloads only if onPause dropped the rows. messagesChanged is reset because the
			// reloaded rows match the file, and a missing file gives an empty list.
			if (messageRows==null && resumePeer.length()>0) {
				Chat.peer=resumePeer;
				String file=(action.equals("sms") ? "smsa___" : "chata___")+PhoneService.sipUsername+"___"+resumePeer+".txt";
				messageRows = AppHelper.fileExists(file) ? (List)AppHelper.readListFile(file) : new ArrayList();
				messagesChanged=false;
				refreshList();
			}
			
			AppHelper.getInstance().log("EVENT, chat resumed", 5);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onResume", e);
		}
	}
	
	@Override
	protected void onStop() {
		try {
			super.onStop();
			
			PhoneService.chatVisible = false;
			
			AppHelper.getInstance().log("EVENT, chat stopped", 5);
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onStop", e);
		}
	}
	
	@Override
	public void onUserInteraction() {
		try {
			// Records the time of every touch or key event for PhoneService.
			PhoneService.lastUserInteraction = SipSettings.now();
		} catch (Throwable e) {
			AppHelper.getInstance().logError(3,"chat onUserInteraction", e);
		}
	}
	
}
