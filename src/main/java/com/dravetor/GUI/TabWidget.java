/*
 * Runs the main tabbed screen of a SIP phone app: onCreate reads the launch extras and any sip,
 * callto or artcl12 link, makes sure settings are loaded (or sends the user to the settings screen
 * and finishes), lays out the header, footer and optional ad strip, and posts a delayed runnable.
 * createDelayedUi adds the phone, contacts, call log, speed dial and about tabs and picks the
 * first one shown. Most state is static and shared with PhoneService, AppHelper, SipSettings and
 * AppSettings, so the service and other screens reach this screen through instance and the status
 * and icon methods. The options menu is rebuilt for the current tab on each opening, and
 * onMenuItemSelected dispatches on the numeric item ids added there.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts one child activity per tab; the static fields describe the latest launch request and
 * status line, and instance is how the service and the tabs reach the live screen.
 */
public class TabWidget extends TabActivity {	

	/**
	 * Launch request read from intent extras in onCreate and onNewIntent; this class only ever
	 * sets otherAppMode to true, so it stays set for later intents that carry no control extra.
	 */
	public static boolean otherAppMode=false;
	public static String action="";
	public static String username="";
	public static String password="";
	public static String number="";
		
	public static String statusMessage = "";//last received status message
	public static String statusType = "";//last received status type
	/**
	 * Written only by the disconnect item (id 22), just before the register setting is forced to
	 * "0".
	 */
	public static String savedRegisterSetting = "";//value of the "register" setting before disconnecting
	
	/**
	 * Set near the end of onCreate's layout block and cleared at the very end of onDestroy, so it
	 * stays null if onCreate throws before that point.
	 */
	public static TabWidget instance = null;
	
	/**
	 * Assigned in createDelayedUi; until then onNewIntent's tab switching throws on null, and the
	 * exception is caught and logged.
	 */
	public TabHost tabHost=null; 
	/**
	 * Value of the "tab" extra; it may be null when the extra is absent, which createDelayedUi
	 * treats like an unknown tab.
	 */
	String initialTab="";
	public String control="";
	
	public TextView statusView=null;//GUI for status on Phone screen
	public TextView userView=null;//GUI for username on Phone screen
	
	/**
	 * False when the "register" setting is "0"; displayStatus then also lets an "Initialized"
	 * message replace the stored status.
	 */
	boolean registrationEnabled=true;
	
    /**
     * Only one of the two icons is shown at a time, chosen by updateEncryptionIcon from
     * PhoneService.encryptionLevel.
     */
    ImageView encryptIcon = null;
    ImageView encryptIconProbably = null;
	public ImageView presenceIcon = null;
	
	/**
	 * Layout parts looked up in onCreate; the tab host and footer get their margins changed when
	 * an ad strip or footer text is shown.
	 */
	public LinearLayout tabHostContainer = null;
	public LinearLayout headerContainer = null;
	public LinearLayout statusContainer = null;
	public LinearLayout appLogo = null;
	public LinearLayout footerContainer = null;
	
	public TextView headerText = null;
	public TextView footerText = null;
    public LinearLayout extraContainer = null;
    public WebView adWebView = null;	
	
	/**
	 * Last menu passed to onPrepareOptionsMenu; onDestroy clears it and drops the reference.
	 */
	public Menu optionsMenu = null;
	/**
	 * This class only reads it, in onPrepareOptionsMenu, and treats null, empty and "phone" alike
	 * as the phone tab.
	 */
	public String currentTab = "";
	
	boolean active = false;
	
	/**
	 * Colour of the status container background, read in onCreate only on SDK 11 or later and only
	 * for a plain colour drawable; -1 is opaque white as an ARGB int, which displayStatus uses to
	 * pick grey status text instead of white.
	 */
	int headerBackgroundColor = 0;
	/**
	 * Guards the call to AppHelper.onFirstCreate in onCreate and is reset in onDestroy.
	 */
	private boolean createdOnce = false;
	
	/**
	 * Created on first use in startSettings; uiTimerTask is posted on it 50 ms after the settings
	 * screen is started.
	 */
	private Handler uiHandler = null;
	private Runnable uiTimerTask = new TabUpdateTimeTask(this);
	
	/**
	 * Builds the view shown as a tab indicator; tabIndex is passed to setImageResource, so it is a
	 * drawable resource id, not a position. The normal and selected layouts are styled with modes
	 * 1 and 2, and any failure is logged and gives null.
	 */
	private static View createTabView(final Context context, final int tabIndex) {
        View tabView=null;
        try {
	        tabView = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	        ImageView icon = (ImageView)tabView.findViewById(R.id.tabsImage);
	        icon.setImageResource(tabIndex);
	        
	        LinearLayout tabsLayout = (LinearLayout)tabView.findViewById(R.id.tabsLayout);   	        
	        AppHelper.getInstance().styleTabLayout(context, tabsLayout,1);	
	        
	        LinearLayout tabsSelectedLayout = (LinearLayout)tabView.findViewById(R.id.tabs_selected_layout);   	        
	        AppHelper.getInstance().styleTabLayout(context, tabsSelectedLayout,2);	        
	        
        }
        catch (Throwable e)
        {
        	AppHelper.getInstance().logException(3, "tabs createTabView", e);
        	tabView = null;
        }
        return tabView;
    }
	
	/**
	 * tabTitle is the drawable id for the indicator and content is the tag that names the tab;
	 * tabs get their positions in call order, which the setCurrentTab indexes elsewhere rely on.
	 */
	private void setupTab(final int tabTitle,final String content,final Intent tabintent) 
	{
        try
        {
        	// The indicator is inflated from the tab host's own context, not from the activity.
        	View tabview = createTabView(tabHost.getContext(), tabTitle);
        	TabHost.TabSpec tabspec=tabHost.newTabSpec(content).setIndicator(tabview).setContent(tabintent);		
        	tabHost.addTab(tabspec);
        }
        catch (Throwable e) {
        	AppHelper.getInstance().logException(3, "tabs SetupTab", e);
        }
    }
	
	/**
	 * Applies a link that opened the app: key=value pairs after '?' become settings, possibly
	 * switching to or creating the account named by a username parameter; a bare target containing
	 * '@' is set up as an automatic call; any other bare target is called only when a SIP username
	 * and password are already stored.
	 */
	void handleProtocolUri(Uri recUri)
	{
	       try
	        {
	        	// Only these three schemes are acted on; any other URI, or null, changes nothing
	        	// and leaves settingsChanged untouched.
	        	if (recUri != null && recUri.getScheme()!= null && recUri.toString().length()>=3 && (recUri.getScheme().equals("sip") || recUri.getScheme().equals("callto")|| recUri.getScheme().equals("artcl12")))
	        	{
	        		
	        		String URI = recUri.toString();
	        		AppHelper.getInstance().logEvent("EVENT, tabs ProtocolHandler recUri: "+URI,5);		
	        		
	        		URI=URI.replace("sip://","");
	        		URI=URI.replace("callto://","");
	        		if (SipSettings.brandId==27)
	        		{
	        			URI=URI.replace("artcl12://","");
	        		}
	        		
	        			        		
	        		// Either character selects this branch, but the parameters are parsed only
	        		// when a '?' sits after the first character, so a target with '=' and no '?'
	        		// changes no settings and is also not dialled.
	        		if (URI.indexOf("?") >= 0 || URI.indexOf("=") >= 0)
	        		{
	        			int pos = URI.indexOf("?");
	        			
	        			if (pos > 0)
	        			{
		        			// Parameters are split on '&' and used as given, without URL decoding.
		        			String params = URI.substring(pos+1).trim();
		        			String paramarr[] = params.split("&");
		        			
		        			String initialsipusername = AppHelper.getInstance().getSetting("sipusername");
		        			
		        			//check if sipusername is specified in uri sip://username=sipusername&destination=destinationnumber
		        			String sipusername = "";
		        			int k=0;
		        			// The first parameter that contains "username=" anywhere wins, so
		        			// "sipusername=bob" also matches and yields "bob"; the value is
		        			// everything after the first '='.
		        			for (k=0;k<paramarr.length;k++)
		        			{
		        				if (paramarr[k] != null && paramarr[k].indexOf("username=") >= 0)
		        				{
  			        				pos = paramarr[k].indexOf("=");
		        					sipusername = paramarr[k].substring(pos+1);
		        					break;
		        				}
		        			}
		        			
		        			
		        			//check if there is account with that username
		        			int foundacc = -1;
		        			// Each account entry is a list holding name, enabled flag as
		        			// "true"/"false", settings file name and call log file name, in that
		        			// order (see the new record built below); names are compared exactly
		        			// and case-sensitively.
		        			if (AppHelper.accounts != null)
		        			{
		        				if (sipusername.length() > 0)
		        				{				        							        					
		        					for (k=0;k<AppHelper.accounts.size();k++)
		        					{
		        						String accountname = (String)((List)AppHelper.accounts.get(k)).get(0);
		        						
		        			        	if (accountname != null && accountname.equals(sipusername))
		        			        	{
				        					foundacc = k;
		        							break;
		        			        	}
		        					}
		        				}
		        			}
		        			// An existing account becomes the only enabled one, and the settings
		        			// and call log are then reloaded from the file names AppHelper gives
		        			// after the flags have changed.
		        			if (foundacc >= 0)
		        			{//use the found account
		        				for (k=0;k<AppHelper.accounts.size();k++)
					        	{
		        					if (k==foundacc)
		        					{
		        						((List)AppHelper.accounts.get(k)).set(1, "true");//enabled
		        					}
		        					else
		        					{
		        						((List)AppHelper.accounts.get(k)).set(1, "false");//disabled
		        					}
		        				}		        							        					
		        					
		        				if (AppHelper.fileExists(AppHelper.getInstance().getSettingsFileName()))
		        				{						
		        					AppHelper.settings = AppHelper.loadSettings(AppHelper.getInstance().getSettingsFileName());
		        				}
		        				else
		        				{
		        					// With no settings file for the chosen account, defaults are
		        					// loaded instead.
		        					Settings.loadDefaults(TabWidget.this);
		        				}				        				
				        						
				        		if (AppHelper.fileExists(AppHelper.getInstance().getCallLogFileName()))
				        		{	        					
				        			PhoneService.callLog = AppHelper.loadCallLog(AppHelper.getInstance().getCallLogFileName());
				        		}
		        			}
		        			else//create this new account
		        			{						        				
		        				// Also reached when no parameter named a username: sipusername is
		        				// then empty and an account with an empty name is created.
		        				List<String> accountvalues = new ArrayList<String>();
					        	
		        			    String timestamp = Long.toString(SipSettings.now());
		        			    
		        			    // File names are made unique by the current time, e.g. user
		        			    // "alice" at time 1700 gives "softphonesettings_1700_alice".
		        			    String accountfilename = "softphonesettings_"+timestamp+"_"+sipusername;
		        			    String accountcalllogfilename = "softphonecalllog_"+timestamp+"_"+sipusername;
		        			    
					        	accountvalues.add(0, sipusername);
					        	accountvalues.add(1, "true");
					        	accountvalues.add(2, accountfilename);
					        	accountvalues.add(3, accountcalllogfilename);
					        	
					        	// Inserted at position 0 with its enabled flag set to "true"; the
					        	// other accounts are disabled further down.
					        	AppHelper.accounts.add(0, accountvalues);
					        		
					        	// These five values are read before the settings map is replaced
					        	// and written back afterwards, so they carry over into the new
					        	// account.
					        	String auliansw = AppHelper.getInstance().getSetting("auliansw");
			        			String auliansw2 = AppHelper.getInstance().getSetting("auliansw2");
								String allcallcount = AppHelper.getInstance().getSetting("allcallcount");
								String currtunneledcall  =AppHelper.getInstance().getSetting("currtunneledcall");		
								String appName = AppHelper.getInstance().getSetting("app_name");
								
					        	// The map is replaced before loadDefaults so the new account
					        	// starts from defaults only; the carried-over values are then set
					        	// on top of those defaults.
					        	AppHelper.settings.clear();
				        		AppHelper.settings=null;
				        		
				        		AppHelper.settings = new HashMap<String, List<String>>();	
				        		
				        		Settings.loadDefaults(TabWidget.this);

				        		AppHelper.getInstance().setSetting("auliansw", auliansw);
			        			AppHelper.getInstance().setSetting("auliansw2", auliansw2);
								AppHelper.getInstance().setSetting("allcallcount", allcallcount);
								AppHelper.getInstance().setSetting("currtunneledcall", currtunneledcall);
								AppHelper.getInstance().setSetting("app_name", appName);
				            	
	        					if (AppHelper.fileExists(AppHelper.getInstance().getSettingsFileName()))
				        		{						         
	        						// When a settings file exists under the name AppHelper gives
	        						// now, importSettings is applied on top of the defaults before
	        						// saving.
	        						AppHelper.importSettings(AppHelper.getInstance().getSettingsFileName());
				        		}	        					
				        		
				        		// Saved under the new account's own file name, the one stored at
				        		// index 2 of its record.
				        		AppHelper.saveSettings(AppHelper.settings, accountfilename);           		
					        	AppHelper.getInstance().logEvent("EVENT, TabWidget ProtocolHandler Settings saved to file",5);
					        	
	        					// Starts at 1 because index 0 holds the account just added, so
	        					// that account is the only one left enabled.
	        					if (AppHelper.accounts!=null && AppHelper.accounts.size()>1)
	        					{	        						
	        						for (k=1;k<AppHelper.accounts.size();k++)
	        						{
	        							((List)AppHelper.accounts.get(k)).set(1, "false");//disabled
	        						}
	        					}	        					
	        					
	        					// Reloads from the file name AppHelper resolves after the account
	        					// list changed.
	        					AppHelper.settings = AppHelper.loadSettings(AppHelper.getInstance().getSettingsFileName());		        				
	        					
		        			}
			        				
			        	
			        		//set the content of uri as properties
		        			for (k=0;k<paramarr.length;k++)
		        			{
		        				// Every parameter with '=' after its first character becomes a
		        				// setting, including username; "a=b=c" sets key "a" to "b=c", and
		        				// parameters with no key are skipped.
		        				if (paramarr[k]!=null && paramarr[k].length()>0)
		        				{
		        					pos = paramarr[k].indexOf("=");
		        					if (pos>0)
		        					{
		        						AppHelper.getInstance().setSetting(paramarr[k].substring(0,pos), paramarr[k].substring(pos+1));
		        					}
		        				}
		        			}
		        			
		        			// A sipusername shorter than two characters is replaced by the
		        			// "username" setting, so a link that only passes username= still fills
		        			// sipusername.
		        			if (AppHelper.getInstance().getSetting("sipusername").length()<2)
    			        	{
    			        		AppHelper.getInstance().setSetting("sipusername",AppHelper.getInstance().getSetting("username"));
    			        	}
		    			
		        		}
	        		}
	        		else if (URI.indexOf("@") >= 0)
	        		{
	        			//set the destination number
    			        AppHelper.getInstance().setSetting("callto", URI);
    			        AppHelper.getInstance().setSetting("autocall", "true");		        			        	
	        		}
	        		else
	        		{
	        			// A bare target without '@' is dialled only if credentials are already
	        			// stored.
	        			if (AppHelper.getInstance().getSetting("sipusername").length()>0 && AppHelper.getInstance().getSetting("password").length()>0)
	        			{
		        			//set the destination number
	    			        AppHelper.getInstance().setSetting("callto", URI);
	    			        AppHelper.getInstance().setSetting("autocall", "true");				        	
	        			}
	        		}
	        		// Set for every accepted scheme, even when no setting changed; onCreate clears
	        		// it and refreshes the settings cache.
	        		PhoneService.settingsChanged = true;
	        	}
	        	

	        }
	        catch (Throwable e) {
	        	AppHelper.getInstance().logException(2, "tabs ProtocolHandler", e);
	        }
	}
	
	/**
	 * Adds the tabs and selects the first one shown; it uses userView, which onCreate assigns, so
	 * running it before onCreate has finished its layout block throws and is only logged.
	 */
	public final void createDelayedUi()
	{
		try
		{
	    	AppHelper.getInstance().logEvent("EVENT, tabs onCreateDelayed",5);

	    	// PhoneService.displayUser is set by onCreate from AppSettings.sipUsername.
	    	userView.setText(PhoneService.displayUser);

	        if (SipSettings.brandId==25)
	        {
	        	// Brand 25 replaces the user line with the display name when that setting is not
	        	// blank.
	        	String displayname = AppHelper.getInstance().getSetting("displayname").trim();
	        	if (displayname!=null && displayname.length()>0) userView.setText(displayname);
	        }
	        
	        if (AppHelper.getInstance().getSetting("register").equals("0"))
	        {
	        	registrationEnabled = false;
	        }
	        
	        if (getIntent()!=null)
	        {
	        	Bundle extras=getIntent().getExtras();
	        	if(extras!=null)
	        	{
	        		initialTab=(String)extras.getString("tab");
	        	}
	        }
	        
	        tabHost=(TabHost)findViewById(android.R.id.tabhost);
	        tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
	        
	        // Phone and contacts are always positions 0 and 1; the call log is position 2 only
	        // when storeCallHistory is "0" or "1", otherwise speed dial or about takes position 2.
	        setupTab(R.drawable.tab_dialpad,"phone",new Intent().setClass(this, Phone.class));

	        setupTab(R.drawable.tab_contacts,"contacts",new Intent().setClass(this, ContactsList.class));
	        
	        if (AppSettings.storeCallHistory.equals("0") || AppSettings.storeCallHistory.equals("1"))
	        {
	        	setupTab(R.drawable.tab_callog,"callog",new Intent().setClass(this, CallLogList.class));
	        }

	        if (SipSettings.brandId==25)
	        {
	        	setupTab(R.drawable.tab_speeddial,"speeddial",new Intent().setClass(this, SpeedDial.class));
	        }

	        if (SipSettings.showAboutTab)
	        {
	        	setupTab(R.drawable.tab_about,"about",new Intent().setClass(this, AboutTab.class));
	        }	        
	        
	        // Unknown, null or missing tab names select the phone tab; setCurrentTab(2) picks
	        // whichever tab was added third.
	        if (initialTab!=null && (initialTab.equals("phone") || initialTab.equals("contacts") || initialTab.equals("callhistory")))
			{
				if (initialTab.equals("phone"))
				{
		            tabHost.setCurrentTab(0);
				}
				if (initialTab.equals("contacts"))
				{
					tabHost.setCurrentTab(1);
				}
				if (initialTab.equals("callhistory"))
				{
					tabHost.setCurrentTab(2);
				}
				if (initialTab.equals("about"))
				{
					tabHost.setCurrentTab(3);
				}
			}
			else
			{
				tabHost.setCurrentTab(0);//phone
			}
	        
	        
	        // A call requested by another app starts only if the phone tab's activity already
	        // exists at this point; otherwise the request is dropped.
	        if (otherAppMode)
	        {
		        if (action.equals("call") && number.length() > 0)
		        {
		        	if (Phone.instance != null) Phone.instance.startCallActivity(number, false);
		        }
	        }
	        
	        
	        // Registered after the first tab is selected, so that first selection does not reach
	        // TabChangeListener.
	        tabHost.setOnTabChangedListener(new TabChangeListener(this));
	        
	        
	    	AppHelper.getInstance().logEvent("EVENT, tabs created delayed",5);
		}
		catch (Throwable e) 
		{
			AppHelper.getInstance().logException(3,"tabs OnCreateDelayed", e);	            
		}
    }
	
	/**
	 * Opens the settings screen, tagging where it came from ("appstart" from onCreate, "frommenu"
	 * from the menu), then schedules uiTimerTask 50 ms later.
	 */
	protected final void startSettings(String fromwhere)
	{
		try
			{
        		Intent settingsintent = new Intent(this, Settings.class);
        		settingsintent.putExtra("startedfrom", fromwhere);
        		startActivity(settingsintent);

            	AppHelper.getInstance().log(4, "EVENT, tabs Settings (start settings and finish tabs) startedFrom: "+fromwhere);
            		
    			try
    			{
    			    if (uiHandler==null) uiHandler = new Handler();
    			    // Removing first leaves at most one pending run of the task when settings is
    			    // opened repeatedly.
    			    uiHandler.removeCallbacks(uiTimerTask);
    			    uiHandler.postDelayed(uiTimerTask, 50);	            

    			}
    			catch (Throwable e) 
    			{
                    AppHelper.getInstance().logException(2,"tabs StartUiTimer", e);
    			}            		            	
        	}
        	catch (Throwable e) 
        	{
        		AppHelper.getInstance().logException(2,"tabs Settings", e);
        	}    
	}
	
	/**
	 * TabWidget 
	 * @param statusmessage = message ot display to status line
	 */
	public final void displayStatus(String statusmessage, String statustype)
	{
		try
        {
			// Updates the status line: the text is stored in the static statusMessage and
			// statusType, translated, and coloured. Nothing happens while statusView is unset or
			// either argument is null.
			if (statusView!=null && statusmessage!=null && statustype!=null)
			{
	            boolean lowcredit = false; 
            		            	
	            // With registration on, "Initialized" is not stored, so the previous message stays
	            // on screen; statusType is still updated.
	            if (!statusmessage.equals("Initialized") || !registrationEnabled)
	            {
	            	statusMessage=statusmessage;
	            }
	            statusType=statustype;
	            
	            
				// The credit check reads the argument, not the stored message; 7 is the length of
				// "credit:". E.g. "Registered. Credit: 1.25 EUR" gives "1.25", which is compared
				// against PhoneService.lowCreditLimit.
				if (statusmessage.toLowerCase().indexOf("credit:")>=0)
				{
				    String scredit = statusmessage.substring(statusmessage.toLowerCase().indexOf("credit:")+7).trim();
				    if (scredit.indexOf(" ")>0) scredit = scredit.substring(0,scredit.indexOf(" ")).trim();
				    
	        		// If the amount does not parse, 100 is kept and the check then counts it as
	        		// low only if the limit is above 100.
	        		float icredit = 100;
	        		try
	        		{
	        			icredit = Float.parseFloat(scredit.trim()); 
	        		}
	        		catch (Throwable e) 
	        		{
	        	    }
	        		if (icredit < PhoneService.lowCreditLimit)
	        		{
	        			lowcredit=true;
	        		}
				}

				
				String displaystatusmessage="";
				// Only the fixed prefix is translated, so the duration or amount after it stays as
				// received; any other message is translated whole.
				if (statusMessage.toLowerCase().indexOf("call duration:")>=0) displaystatusmessage = statusMessage.replace("Call duration: ", SipSettings.getInstance().translate("Call duration: "));
				else
				if (statusMessage.toLowerCase().indexOf("registered. credit:")>=0) displaystatusmessage = statusMessage.replace("Registered. Credit: ", SipSettings.getInstance().translate("Registered. Credit: "));
				else displaystatusmessage = SipSettings.getInstance().translate(statusMessage);
				statusView.setText(displaystatusmessage);
				
	    		// Colour rules in order: registered and in-call states use the app's status
	    		// colour, "success" green, STATUS/EVENT grey or white by header colour, WARNING
	    		// orange, ERROR or failed registration red; other types keep the current colour.
	    		// Low credit overrides all of them.
	    		if (statusMessage.equals("Registered") || statusMessage.equals("Registered.") ||
	        		statusMessage.equals("InProgress") || statusMessage.equals("Ringing") || 
	        		statusMessage.equals("InCall") || statusMessage.equals("Speaking") || statusMessage.equals("MidCall") || statusMessage.indexOf("Speaking") >= 0 || statusMessage.equals("Chat") || statusMessage.indexOf("Registered") >= 0)
	        	{	            	
	            	statusView.setTextColor(Color.parseColor(AppHelper.getInstance().getStatusColor(this)));	            	
	            }	            
	        	else
	        		if (statusMessage.toLowerCase().indexOf("success")>=0)
	    	    	{
	    	    		statusView.setTextColor(Color.parseColor("#4EC200"));
	    	    	}
	        	    else
	        	    	if (statusType.equals("STATUS") || statusType.equals("EVENT"))
	        	        {
	        				if (headerBackgroundColor== -1)//white header background
	        				{
	        					statusView.setTextColor(Color.parseColor("#888888"));
	        				}
	        				else
	        				{
	        					statusView.setTextColor(Color.parseColor("#FFFFFF"));
	        				}
	        	        }
	        	        else
	        	        {
	        	        	if (statusType.equals("WARNING"))
	        	            {
	        	        	    statusView.setTextColor(Color.parseColor("#D28F00"));//orange
	        	        	}
	        	        	else
	        	        	{
		        	        	if (statusType.equals("ERROR") || statusMessage.indexOf("Register Failed") >= 0 || statusMessage.indexOf("Not registered") >= 0)
		        	            {
		        	        	    statusView.setTextColor(Color.parseColor("#FF0000"));
		        	        	}
	        	        	}
	        	        }
	            
	            if (lowcredit)
	            {
	            	statusView.setTextColor(Color.parseColor("#FF0000"));
	            }
			}
        }
    	catch (Throwable e)
    	{
    		AppHelper.getInstance().logException(2,"tabs DisplayStatus", e);
    	}
	}
	
	/**
	 * Delegates to AppHelper with this activity as the dialog owner; exit is passed through
	 * unchanged.
	 */
	public final void showAlert(String title, String message, boolean exit)
	{
		try
        {
	    	AppHelper.getInstance().showAlert(this, title, message, exit);
    	}
    	catch (Throwable e)
    	{
    		AppHelper.getInstance().logException(2,"tabs ShowAlert", e);
    	}
	}
	
	public final void updateEncryptionIcon()
	{
		try
        {
			// Level 0 or below hides both icons, 1 shows only the "probably" icon, above 1 shows
			// only the full icon; nothing changes before the icons are looked up in onCreate.
			if (encryptIcon!=null && encryptIconProbably!=null)
			{
				if (PhoneService.encryptionLevel <= 0)
				{
					encryptIcon.setVisibility(View.GONE);
					encryptIconProbably.setVisibility(View.GONE);
				}
	    		else
	    		if (PhoneService.encryptionLevel == 1)
    			{
    				encryptIcon.setVisibility(View.GONE);
    				encryptIconProbably.setVisibility(View.VISIBLE);
    			}
    			else
    			if (PhoneService.encryptionLevel > 1)
    			{    
    				encryptIconProbably.setVisibility(View.GONE);
    				encryptIcon.setVisibility(View.VISIBLE);
    			}
			}
		}
		catch (Throwable e)
    	{
			AppHelper.getInstance().logException(2,"tabs EncryptionIcon", e);
    	}
		
	}
	
	/**
	 * Opens the contact editor in add mode with the number prefilled.
	 */
	public final void startAddEditContact(final String numberToAdd) 
	{
		try
        {
    		AppHelper.getInstance().log(4,"EVENT, tabs StartAddEditContactsNew");
    		AppHelper.getInstance().log(5,"EVENT, tabs StartAddEditContactsNew");
    		
    		Intent intent = new Intent(this, AddEditContact.class);
			intent.putExtra("action", "add");
			intent.putExtra("numbertoadd", numberToAdd);
			
			startActivity(intent); 
    	}
    	catch (Throwable e) {
    		AppHelper.getInstance().logException(2,"tabs StartAddEditContacts", e);
    	}   
	}
	
	public final void showPresenceSelector()
	{
		try
        {
			// A missing or empty saved presence becomes "Online" and is saved before the dialog
			// opens.
			String selectedPresence = AppHelper.getInstance().getSetting("presencestatus");
			if (selectedPresence == null || selectedPresence.length()<=0)
			{
				selectedPresence = "Online";
				AppHelper.getInstance().setSetting("presencestatus", selectedPresence);
			}

			String[] presencenames = new String[] {"Online","Away","DND","Invisible","Offline"};
			
			int selectedIndex = -1;
			// Matching ignores case; a saved value not in the list leaves selectedIndex at -1, so
			// the dialog opens with no item checked.
			for (int k=0;k<presencenames.length;k++)
			{
				if (presencenames[k].toLowerCase().equals(selectedPresence.toLowerCase()))
				{
					selectedIndex=k;
					break;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources ().getString(R.string.presence_alert_title));					
			// The choice is handled by PresenceStatusListener, which gets the same name array to
			// map the picked index back to a name.
			builder.setSingleChoiceItems(presencenames,selectedIndex,new PresenceStatusListener(this, presencenames));	
			builder.setNegativeButton(getResources().getString(R.string.btn_cancel),new DismissDialogListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();	

    	}
    	catch (Throwable e) {				
    		AppHelper.getInstance().logException(2,"tabs PresenceSelector", e);
    	}
	}
	
	/**
	 * Saves the presence, passes it to the SIP stack when the service and stack exist, and updates
	 * the header icon; an empty argument re-applies the saved value.
	 */
	public final void setSelectedPresence(String presence)
	{
		try
        {
        	AppHelper.getInstance().log(3,"EVENT, tabs SetSelectedPresence called");
			
        	if (presence==null || presence.length()<=0)
        	{
        		presence = AppHelper.getInstance().getSetting("presencestatus");
        	}
        	
        	AppHelper.getInstance().setSetting("presencestatus", presence);//save selected presence status
        	
        	if (PhoneService.instance != null && PhoneService.instance.sipStack!=null)
        	{
        		PhoneService.instance.sipStack.setPresence(presence);
			}
        	
        	// Lowercased only for choosing the icon; the setting and the SIP stack get the
        	// original spelling.
        	presence = presence.toLowerCase();
        	
        	
        	presenceIcon.setVisibility(View.VISIBLE);
        	// Offline and invisible share one icon and "dnd" uses the away drawable; an unknown
        	// value leaves the previous image but still makes the icon visible.
        	if (presence.equals("offline")) 
        	{
        		presenceIcon.setImageResource(R.drawable.presence_offline);
        	}
        	else
        	if (presence.equals("invisible")) 
        	{
        		presenceIcon.setImageResource(R.drawable.presence_offline);
        	}
        	else
        	if (presence.equals("away")) 
        	{
        		presenceIcon.setImageResource(R.drawable.presence_idle);
        	}
        	else
        	if (presence.equals("dnd")) 
        	{
        		presenceIcon.setImageResource(R.drawable.presence_away);
        	}
        	else
        	if (presence.equals("online")) 
        	{
        		presenceIcon.setImageResource(R.drawable.presence_available);
            }
        }
    	catch (Throwable e)
    	{
    		AppHelper.getInstance().logException(2,"tabs SetSelectedPresence", e);
    	}
	}
	
	public final void showToast(String message)
	{
		try
        {
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
		}
		catch (Throwable e) 
		{
			AppHelper.getInstance().logException(2,"tabs ShowToast", e);
		}
	}

	
	/**
	 * Only passes the change to the superclass; no layout is rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		try
		{
			super.onConfigurationChanged(newConfig); 
		}
		catch (Throwable e) {
			AppHelper.getInstance().logException(2,"tabs onConfigurationChanged", e);
        }
    }
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// Three separately caught phases: read the launch request and link, make sure settings
		// exist (possibly leaving for the settings screen), then build the layout. adHeight
		// carries the ad strip height in dp from the ad step to the footer step.
		int adHeight = 0;
		try
		{
			super.onCreate(savedInstanceState);
			AppHelper.getInstance().log(3,"EVENT, tabs oncreate");
			
			AppHelper.getInstance();
			// Runs before any setting is read below.
			AppHelper.prepare();
	    	    	
	    	if (SipSettings.brandId == 48)
	    	{
    			AppHelper.getInstance().setSetting("displaynotification", "2");
	    	}	    	
	    	
        	// Records the UI thread id for PhoneService; onDestroy sets it back to -100.
        	PhoneService.threadId = Thread.currentThread().getId();
            
            SipSettings.getInstance();
        	
        	// Starts PhoneService only when its own flag says it is not running.
        	if (!PhoneService.serviceRunning) 
    		{//service is not running
        		startService(new Intent(TabWidget.this, PhoneService.class));
    		}
        	
	        Thread.currentThread().setName("MainGUI");
	        
	        Bundle bundle = null;
	        if (getIntent()!=null) bundle = getIntent().getExtras();
	        if (bundle != null){
	        	
	        	control = bundle.getString("control");
			    action = bundle.getString("action");
			    username = bundle.getString("username");
			    password = bundle.getString("password");
			    number = bundle.getString("number");
			    
			    // Other-app mode needs control "otherapp" (trimmed, any case) and a non-blank
			    // action, which is kept trimmed and lowercased.
			    if (control != null && control.length() > 0 && control.trim().toLowerCase().equals("otherapp"))
			    {
			    	if (action != null && action.trim().length() > 0)
			    	{
			    		action = action.trim().toLowerCase();
			    		
			    		otherAppMode=true;
			    	}
			    }			    
			    
			    // Credentials are kept only as a pair; if either is blank both become empty.
			    if (username != null && username.trim().length() > 0 && password != null && password.trim().length() > 0)
			    {
			    	username = username.trim();
			    	password = password.trim();
			    }
			    else
			    {
			    	username = "";
			    	password = "";
			    }
			    
			    if (number != null && number.trim().length() > 0)
			    {
			    	number = number.trim();
			    }
			    else
			    {
			    	number = "";
			    }
	        }
	        
		    if (getIntent() != null)
		    {
		    	Uri protocolUri = getIntent().getData();
		    	// A link with a query asks first and shows the query text; the dialog does not
		    	// block, so the rest of onCreate runs before any of those settings are applied.
		    	// Links without a query, or no link at all, go straight to handleProtocolUri,
		    	// which ignores null.
		    	if (protocolUri != null && protocolUri.toString().indexOf("?") > 0)
		    	{
		    		// a link that carries settings is applied only when the user agrees
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		builder.setMessage(getResources().getString(R.string.protocol_settings_msg) + "\n" + protocolUri.toString().substring(protocolUri.toString().indexOf("?") + 1));
		    		builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ProtocolUriOkListener(this, protocolUri));
		    		builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DismissDialogListener(this));
		    		builder.create().show();
		    	}
		    	else
		    		handleProtocolUri(protocolUri);
		    }
		    

        }
		catch (Throwable e) 
		{
			AppHelper.getInstance().logException(2,"tabs create getBundle", e);
        }
		
		try
        {
		    
            // Fewer than five entries counts as not loaded. Without a settings file, other-app
            // mode runs on defaults; otherwise the settings screen is opened and this activity
            // finishes before any layout is set.
            if (AppHelper.settings == null ||  AppHelper.settings.size()<5)
            {
			    if (AppHelper.fileExists(AppHelper.getInstance().getSettingsFileName()))
			    {
			    	AppHelper.settings = AppHelper.loadSettings(AppHelper.getInstance().getSettingsFileName());
				    PhoneService.settingsChanged = true;
			    }
			    else
			    {			    	
			    	if (otherAppMode)
			    	{
			    		Settings.loadDefaults(TabWidget.this);
			    	}
			    	else
			    	{
			    		startSettings("appstart");
			    		finish();
			    		return;
			    	}
			    }
            }
            
            AppHelper.refreshSettings();
            // The brand is read from the saved settings here because createDelayedUi,
            // displayStatus and the menus all branch on brandId.
            SipSettings.brandId = SipSettings.parseInt(AppHelper.getInstance().getSetting("brandid").trim(), SipSettings.brandId); // the saved brand, known before the tabs are built
            
            // Also consumes the flag set by handleProtocolUri when it ran earlier in this
            // onCreate.
            if (PhoneService.settingsChanged)
            {//settings changed
            	PhoneService.settingsChanged=false;            	            	
            	
            	AppSettings.refreshSettingsCache();
            }
            
			if (!createdOnce) 
			{
				AppHelper.getInstance();
				AppHelper.onFirstCreate(this);			    
			}
			createdOnce = true;
			
		    // Runs after settings are loaded, so the credentials from the other app replace the
		    // loaded ones instead of being overwritten by them.
		    if (otherAppMode)
		    {
		    	if (action.equals("register"))
		    	{
	        		AppHelper.getInstance().setSetting("sipusername", username);
	        		AppHelper.getInstance().setSetting("password", password);
		    	}
		    }
		    
			AppHelper.getInstance();
			AppHelper.registerActivity(this);
    		
        }
		catch (Throwable e)
		{
			AppHelper.getInstance().logException(2,"tabs create handle settings",e);
		}

        // Called before setContentView, so it comes before the layout is inflated.
        AppHelper.getInstance().applyTheme((Context)this);
        
		setContentView(R.layout.tab_widget);
    	
		try
        {
    		
    		statusContainer = (LinearLayout) findViewById(R.id.status_container);	
    		
    		try
            {
    			// ColorDrawable.getColor exists only from API 11, hence the version guard; on
    			// older systems headerBackgroundColor stays 0.
    			if (AppHelper.getSdkVersion() >= 11)
    			{
    				Drawable drawable = statusContainer.getBackground();
			        if (drawable instanceof ColorDrawable)
			        {
			            ColorDrawable colorDrawable = (ColorDrawable) drawable;
			            headerBackgroundColor = colorDrawable.getColor();
			        }
    			}
            }
    		catch (Throwable e) 
    		{
    			AppHelper.getInstance().logException(2,"tabs create set header background color", e);
    		}
    		
    		

            tabHostContainer = (LinearLayout) findViewById(R.id.layout_tab_host);
            footerContainer = (LinearLayout) findViewById(R.id.footer_container);
            adWebView = (WebView) findViewById(R.id.ad_webview);   
            
            adWebView.getSettings().setJavaScriptEnabled(true);
			
			if (AppSettings.advertisement != null && AppSettings.advertisement.length()>5)
			{
				if (AppSettings.advertisement.toLowerCase().indexOf("http://") < 0 && AppSettings.advertisement.toLowerCase().indexOf("https://") < 0)
				{
					AppSettings.advertisement = "http://" + AppSettings.advertisement;
				}
				AppSettings.advertisement = AppSettings.advertisement.trim();
				adWebView.loadUrl(AppSettings.advertisement);

				LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				// The tab host keeps a 40 dp bottom margin and the footer is pulled up by the same
				// amount with a negative top margin, so it sits over the reserved strip; at
				// density 2.0 that is 80 pixels.
				int adHeightPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				parameters.setMargins(0, 0, 0, adHeightPixels);
				tabHostContainer.setLayoutParams(parameters);
				LinearLayout.LayoutParams layoutFooterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutFooterParams.setMargins(0, -adHeightPixels, 0, 0);
				footerContainer.setLayoutParams(layoutFooterParams);
				
				adWebView.setVisibility(View.VISIBLE);
				adWebView.setWebViewClient(new AdWebViewClient(this));
				// Remembered so the footer step below reserves room for both the ad and the footer
				// text.
				adHeight = 40;
			}
			

			headerContainer = (LinearLayout) findViewById(R.id.headertext_container);
			appLogo = (LinearLayout) findViewById(R.id.app_logo);	
			statusContainer = (LinearLayout) findViewById(R.id.status_container);
			headerText = (TextView) findViewById(R.id.headertext);
			footerText = (TextView) findViewById(R.id.footertext);
			
			if (AppSettings.header != null && AppSettings.header.length()>0)
			{
				headerContainer.setVisibility(View.VISIBLE);
				headerText.setText(AppSettings.header.trim());
			}			
			
			if (AppSettings.footer != null && AppSettings.footer.length()>0)
			{
				LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				// Replaces the ad layout with a strip of adHeight + 20 dp: 20 dp without an ad, 60
				// dp with one.
				int adHeightPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight + 20, getResources().getDisplayMetrics());
				
				parameters.setMargins(0, 0, 0, adHeightPixels);
				tabHostContainer.setLayoutParams(parameters);


				LinearLayout.LayoutParams layoutFooterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutFooterParams.setMargins(0, -adHeightPixels, 0, 0);
				footerContainer.setLayoutParams(layoutFooterParams);
				

				footerText.setVisibility(View.VISIBLE);				
				footerText.setText(AppSettings.footer.trim());
			}
			
			
			// The popup is shown once: it is cleared both in AppSettings and in the stored
			// setting.
			if (AppSettings.messagePopup != null && AppSettings.messagePopup.length()>0)
			{
				showToast(AppSettings.messagePopup.trim());
				AppSettings.messagePopup = "";
				AppHelper.getInstance().setSetting("messagepopup", "");
			}
					
    		if (AppHelper.getInstance().getBooleanSetting("autoaddshortcuttohome"))
    		{
    			if (AppHelper.getInstance().getSetting("showaddshortcut").equals("true"))
    			{
				    AppHelper.getInstance().addShortcutToHome(this);
				}
    		}    		
    		
    		// Header taps are wired only when SipSettings or AppHelper enables them; the status
    		// area and the logo get different listeners.
    		if (SipSettings.headerClickMode>0 || AppHelper.getInstance().isHeaderClickEnabled())
    		{		    				    			
    			statusContainer.setOnClickListener(new TabMenuRefreshListener(this));
    			appLogo.setOnClickListener(new TabMenuRefreshAltListener(this));
    		}
    		
    		AppHelper.getInstance().initActivity(this);
    		
    		
    		AppHelper.setupActivity(this);
    		
    		String isPortrait = getResources().getString(R.string.tabs_orientation_portrait).trim();
    		// Portrait is forced only when the resource string is exactly "true" after trimming.
    		if (isPortrait!=null && isPortrait.equals("true"))
    		{
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//force portrait mode
    		}
        	
    		// Published only after the layout is set, so other classes never see an instance
    		// without content.
    		instance = this;
    		PhoneService.tabVisible = true;
    		
    	    // These views must be set before createDelayedUi runs, since it writes to userView.
    	    statusView=(TextView)findViewById(R.id.status);
    		userView=(TextView)findViewById(R.id.user);
    		
			encryptIcon = (ImageView) findViewById(R.id.encrypt_icon);
			encryptIconProbably = (ImageView) findViewById(R.id.encrypt_icon_probably);
			presenceIcon = (ImageView) findViewById(R.id.presenceimg);
			
			PhoneService.displayUser = AppSettings.sipUsername;
			
			AppHelper.getInstance().logEvent("EVENT, "+getResources().getString(R.string.loading_application),1);

			// The tabs are not added here: a TabRefreshRunnable is posted 110 ms later on a
			// Handler bound to this UI thread.
			new Handler().postDelayed(new TabRefreshRunnable(this),110);

			
    		AppHelper.getInstance().logEvent("EVENT, tabs created",5);
        }
		catch (Throwable e)
		{
			AppHelper.getInstance().logException(2,"tabs create prepare screen",e);
		}
		
    }
    
	/**
	 * Clears the visibility and thread markers, drops any pending save-contact offer, and stops
	 * PhoneService when an exit was requested; instance is cleared after the try block, so that
	 * happens even if an earlier step throws.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			super.onDestroy();
			
			PhoneService.tabVisible = false;
			PhoneService.threadId = -100;
			
			createdOnce = false;			
			
			AppHelper.getInstance().logEvent("EVENT, tabs destroyed",5);
			
			// Marking the offer done and clearing the number keeps onResume of a later instance
			// from offering to save it.
			PhoneService.contactOfferDone = true;
			PhoneService.numberToSave = "";
			
			if (optionsMenu!=null) optionsMenu.clear();
			optionsMenu=null;
			active = false;
			
			if (PhoneService.exitRequested)
			{
				PhoneService.exitRequested = false;
				stopService(new Intent(TabWidget.this,
						PhoneService.class));
			}
	    }
		catch (Throwable e)
		{
			AppHelper.getInstance().logException(2,"tabs onDestroy", e);
        }
		instance = null;
	}

	/**
	 * Dispatches on the item ids added in onPrepareOptionsMenu; actions on the phone, contacts and
	 * call log tabs do nothing when that tab's activity does not exist. Unknown ids go to the
	 * superclass, and an exception is logged and reported as not handled.
	 */
	@Override
	public boolean onMenuItemSelected(int FeatureId, MenuItem item) 
	{
		try 
        {
            switch (item.getItemId()) 
            {
            
                case 0://credit recharge
                	if (Phone.instance!=null) Phone.instance.creditRecharge();
                    return true;
                	
                case 1://chat
                	if (Phone.instance!=null) Phone.instance.startChatActivity("", "");
                	return true;
                case 2://p2p
                	if (Phone.instance!=null) Phone.instance.phone2Phone();
                    return true;
                case 3://callback
                	if (Phone.instance!=null) Phone.instance.callback("", this);
                	return true; 
                // Brand 39 opens the provider page inside the app; every other brand hands the
                // address to openUrl.
                case 4://my provider
                	try
                	{                		
                		if (SipSettings.brandId==39)
                		{
                			AppHelper.getInstance().openWebPage(this, AppSettings.providerUri, "My Provider");
                		}
                		else
                		{
                			AppHelper.getInstance().openUrl(this, AppSettings.providerUri);
                		}
                	}
                	catch (Throwable e) {
                		AppHelper.getInstance().logException(2,"tabs MyProvider", e);
                	}
                	return true; 
                // Id 5 is added with different labels per brand in the menu, but always opens the
                // account address; brands 39 and 50 open it inside the app.
                case 5://my account
                	try
                	{
                		String uri = AppSettings.accountUri;
                		if (SipSettings.brandId==39 || SipSettings.brandId==50)
                		{
                			AppHelper.getInstance().openWebPage(this, uri, "My Account");
                		}
                		else
                		{
                    		AppHelper.getInstance().openUrl(this, uri);
                		}
                	}
                	catch (Throwable e) {
                		AppHelper.getInstance().logException(2,"tabs MyAccount", e);
                	}                	
                	return true;
                case 6://exit
                	AppHelper.getInstance().exitApplication(this, false);
              		return true;                
                // Reconnect is static but is only called while a phone tab instance exists.
                case 7:
                	if (Phone.instance!=null)
                	{
                		Phone.reconnect();
                	}
                	return true;     
                case 8://call access
                	if (Phone.instance!=null) Phone.instance.chooseCallAccess();
                	return true;
                case 9://settings
                	startSettings("frommenu");
                	return true;
                case 12://pro version
        			AppHelper.getInstance().openProVersion(this);
	        		return true;
                case 13:
                    {                        
                    	if (CallLogList.instance!=null) CallLogList.instance.clearCallLog();
                    }
                    return true;
                case 14:
                    {
                    	if (ContactsList.instance!=null) ContactsList.instance.removeContacts();
                    }
                    return true;
                case 15:
                    {
                    	if (ContactsList.instance!=null) ContactsList.instance.addContact();
                    }
                    return true;                    
                case 16://help
                    {
                    	AppHelper.getInstance().showHelp(this);
                    }
                    return true;
                case 17://DevTest
                    return true;
                case 18:
                    {                    	
                	    AppHelper.getInstance().showAlert(this, getResources().getString(R.string.menu_lastcalldetails), SipSettings.getInstance().lastCallDetails, false);
                    }
                    return true;
                case 19:
                	if (Phone.instance!=null) Phone.instance.callOnClick(false);
                    return true;
                case 20:
                	if (Phone.instance!=null) Phone.instance.callOnClick(true);
                    return true;
                case 21:
                	if (Phone.instance!=null) Phone.instance.onChatClick();
                    return true;
                // The old register value is saved before being set to "0" so that the reconnect
                // which follows sees registration turned off.
                case 22://disconnect
                	savedRegisterSetting = AppHelper.getInstance().getSetting("register");
	                AppHelper.getInstance().setSetting("register", "0");
					{
						if (Phone.instance!=null)
						{
							Phone.reconnect();
						}
					}
					AppHelper.getInstance().log(1, "EVENT, "+getResources().getString(R.string.loaded));
                    return true;
                case 24://extra menu
                	AppHelper.getInstance().openUrl(this, AppSettings.extraMenuUrl);
                	return true;
                case 26://share
                    {
                    	try
                    	{
                    		// The shared text is the app's store page link built from the package
                    		// name; a name under two characters is logged instead of shared.
                    		String appPackageName = getPackageName();
                    		
                    		if (appPackageName!=null && appPackageName.length()>=2)
                    		{
                    			String androidMarketLink = "https://play.google.com/store/apps/details?id="+appPackageName;
                    			
                    			String appName = AppHelper.getInstance().getSetting("app_name");
                    			
                    			Intent sharingIntent = new Intent();
                    			sharingIntent.setAction(Intent.ACTION_SEND);
            		            sharingIntent.putExtra(Intent.EXTRA_TEXT, androidMarketLink);
            		            sharingIntent.setType("text/plain");
            		    		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share)+" "+appName));
                    		}
                    		else
                    		{
                    			AppHelper.getInstance().log(2,"ERROR, tabs ShareApp can't get packgae name");
                    		}
                    		
                    	}
                    	catch (Throwable e)
                    	{
                    		AppHelper.getInstance().logException(2,"tabs ShareApp", e);                    		
                    	}
                    	    
                    }
                    return true;
                case 30:
                    {                    	
                    	if (ContactsList.instance!=null) ContactsList.instance.syncContacts();
                    }
                    return true;                    
                case 31:
                    {		   
                    	if (Phone.instance!=null) Phone.instance.openFileTransfer();                    	
                    }
                    return true; 
                case 100:
            	   AppHelper.getInstance().openUrl(this, "http://brand-a.example/help");
                   return true;
                case 101:
            	   AppHelper.getInstance().openUrl(this, "http://brand-a.example/privacypolicy");
            	   return true;
                case 102:
                	// Shows the help text read from a raw resource in a scrolling view, with web
                	// and email addresses made clickable.
                	try
                	{
                		AppHelper.getInstance().log(5, "EVENT, tabs StartARTCLHelp");
                		AlertDialog.Builder builder = new AlertDialog.Builder(this);
                		builder.setCancelable(true);
                		TextView helpText = new TextView(this);
                		ScrollView helpScroll = new ScrollView(this);
                		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                		helpScroll.setLayoutParams(params);
                		helpText.setLayoutParams(params);
                		helpScroll.setPadding(10, 0, 10, 0);
                		helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                		helpText.setTextColor(Color.WHITE);
                		helpText.setText(AppHelper.getInstance().readRawText(R.raw.help_customized_artcl_utf8));
                		Linkify.addLinks(helpText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                		helpScroll.addView(helpText);
                		builder.setView(helpScroll);
                		builder.setNegativeButton(getResources().getString(R.string.btn_close), new ArtclHelpCloseListener(this));
                		AlertDialog dialog = builder.create();
                		dialog.setTitle("Help");
                		dialog.setIcon(R.drawable.icon);
                		dialog.show();
                	}
                	catch (Throwable e)
                	{
                		AppHelper.getInstance().logException(2,"tabs StartARTCLHelp", e);
                	}
                	return true;
                case 103:
            	   AppHelper.getInstance().openUrl(this, "http://store.brand-b.example");
                   return true;
                case 104:
                   // The [USER_ID] part of the path is passed as written to openWebPage.
                   AppHelper.getInstance().openWebPage(this, "http://dev.brand-c.example/mobile/plans/user_id/[USER_ID]", "Plans");
                   return true;
                case 105:
                   AppHelper.getInstance().openWebPage(this, "http://dev.brand-c.example/mobile/dids/user_id/[USER_ID]", "DID Search");
                   return true;
            }
            
            return super.onMenuItemSelected(FeatureId, item);
		}
		catch (Throwable e) {
			AppHelper.getInstance().logException(2,"tabs PutNumber", e);
			return false;
        }		
	}

	/**
	 * Handles a repeat launch: switches tab if a "tab" extra is present, re-reads the launch
	 * request, starts a requested call, and stores credentials for a register request.
	 */
	@Override
    public void onNewIntent(Intent intent) 
	{      
		try
        {
			super.onNewIntent(intent);
            
			AppHelper.getInstance().log(5,"EVENT, tabs onNewIntent");
			
			if (intent != null)
			{
				try
                {
					AppHelper.getInstance().log(5,"EVENT, tabs onNewIntent Flags: "+Integer.toString(intent.getFlags()));
        		}
            	catch (Throwable e) 
        		{
    				AppHelper.getInstance().logException(2,"tabs onNewIntent inner", e);
        		}
			}
			
			AppHelper.getInstance().log(5,"EVENT, tabs onNewIntent");
			
			String tab="";
			// The intent is used without a null check here; a null intent throws and is only
			// logged.
			Bundle extras=intent.getExtras();				
			if(extras!=null)
			{
				tab = (String)extras.getString("tab");					
			}
			
			// An absent "tab" extra leaves the current tab; a present but unknown one selects the
			// phone tab, and "about" is not handled.
			if (tab!=null)
			{				
				if (tab.equals("phone") || tab.equals("contacts") || tab.equals("callhistory"))
				{
					if (tab.equals("phone"))
					{
				        tabHost.setCurrentTab(0);
					}
					if (tab.equals("contacts"))
					{
						tabHost.setCurrentTab(1);
					}
					if (tab.equals("callhistory"))
					{
						tabHost.setCurrentTab(2);
					}
				}
				else
				{
					tabHost.setCurrentTab(0);//phone
				}
			}
			
			
	        // Same parsing as onCreate; the call starts only when this intent carries extras,
	        // while the register branch below can run on values left from an earlier intent.
	        Bundle bundle = null;
	        bundle = intent.getExtras();
	        if (bundle != null){
	        	
	        	control = bundle.getString("control");
			    action = bundle.getString("action");
			    username = bundle.getString("username");
			    password = bundle.getString("password");
			    number = bundle.getString("number");
			    
			    if (control != null && control.length() > 0 && control.trim().toLowerCase().equals("otherapp"))
			    {
			    	if (action != null && action.trim().length() > 0)
			    	{
			    		action = action.trim().toLowerCase();
			    		
			    		otherAppMode=true;
			    	}
			    }
			    
			    
			    if (username != null && username.trim().length() > 0 && password != null && password.trim().length() > 0)
			    {
			    	username = username.trim();
			    	password = password.trim();
			    }
			    else
			    {
			    	username = "";
			    	password = "";
			    }
			    
			    if (number != null && number.trim().length() > 0)
			    {
			    	number = number.trim();
			    }
			    else
			    {
			    	number = "";
			    }
	        	
	        	
		        if (otherAppMode)
			    {		        
			        if (action.equals("call") && number.length() > 0)
			        {
			        	if (Phone.instance != null) Phone.instance.startCallActivity(number, false);
			        }
			    }
	        }	        
	        
            // otherAppMode and action may come from a previous launch if this intent had no
            // extras.
            if (otherAppMode)
		    {
		    	if (action.equals("register"))
		    	{
	        		AppHelper.getInstance().setSetting("sipusername", username);
	        		AppHelper.getInstance().setSetting("password", password);
		    	}
		    }
        }
		catch (Throwable e) 
		{
			AppHelper.getInstance().logException(2,"tabs onNewIntent", e);
        }
    }
	
	/**
	 * Marks the tabs hidden and blanks the status line; the empty message is stored, so onResume
	 * has to restore the text.
	 */
	@Override
	protected void onPause()
	{
		try
		{
		    super.onPause();
		    PhoneService.tabVisible = false;
		    AppHelper.getInstance().logEvent("EVENT, tabs paused",5);
		    
		    // An empty message with type EVENT leaves the line blank and coloured grey or white
		    // according to the header background.
		    displayStatus("", "EVENT");
    	}
		catch (Throwable e)
		{
			AppHelper.getInstance().logException(2,"tabs onPause", e);
        }
	}
	
	/**
	 * Rebuilds the menu from scratch on every opening according to currentTab, brand flags,
	 * configured addresses and connectivity; settings, help and exit are always added last in
	 * code.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		try
		{
			menu.clear();
			
			optionsMenu = menu;
			 
		    if (currentTab == null || currentTab.length()<=0 || currentTab.equals("phone"))
		    {
			    // Share appears only once PhoneService reports a usage time above 60 and there is
			    // connectivity.
			    if (PhoneService.getUsageTime()>60)
			    {
					{
							String name = AppHelper.getInstance().getSetting("app_name"); 
							
							name = getResources().getString(R.string.menu_share)+ " " + name;

					    	if (SipSettings.connectivity > 0)
					    	{
					    		menu.add(0, 26, 100, name).setIcon(R.drawable.icon_share);
					    	}					   
					 }
			    }
			    
			    if (SipSettings.devTestEnabled)
			    {
				    menu.add(0, 17, 100, "DevTest").setIcon(R.drawable.icon_warning);
			    }
			    
				if (AppSettings.extraMenuText != null && AppSettings.extraMenuText.length()>0 && AppSettings.extraMenuUrl != null && AppSettings.extraMenuUrl.length()>5)
				{
					menu.add(0, 24, 90, AppSettings.extraMenuText).setIcon(R.drawable.icon_link);
				}
				
			    // Provider-edition items need configured addresses longer than 4 characters;
			    // brands 12 to 15 show the account item with the recharge label, and brand 28
			    // shows it even without connectivity.
			    if (SipSettings.providerEdition)
			    {		
			        {
				    	if (AppSettings.accountUri.length()>4)
					    {
			        		if (SipSettings.brandId == 14 || SipSettings.brandId == 15 || SipSettings.brandId == 12 || SipSettings.brandId == 13)
		        			{
		        				if (SipSettings.connectivity > 0)
		    			    	{
			        				menu.add(0, 5, 100, R.string.menu_credit_recharge).setIcon(R.drawable.icon_recgarge);	
		    			    	}
		        			}		            		
		        			else if (SipSettings.brandId == 28)
							{
								menu.add(0, 5, 100, R.string.menu_account_link_2).setIcon(R.drawable.icon_account);
							}
			        		else
			        		{
			        			if (SipSettings.connectivity > 0)
		    			    	{
			        				menu.add(0, 5, 100, R.string.menu_account_link).setIcon(R.drawable.icon_account);
			        			}
			        		}
					    }
			    	    
			    	    if (AppSettings.rechargeUri!=null && AppSettings.rechargeUri.length()>4)
					    {
			    	    	if (SipSettings.connectivity > 0)
			    	    	{
			    	    		menu.add(0, 0, 100, R.string.menu_credit_recharge).setIcon(R.drawable.icon_recgarge);	
			    	    	}
					    }
			    	    
			          	if (AppSettings.p2pUri!=null && AppSettings.p2pUri.length()>4)
					    {					        
			          		if (SipSettings.connectivity > 0)
			          		{
			          			menu.add(0, 2, 100, R.string.menu_p2p).setIcon(R.drawable.icon_p2p);		
			          		}
					    }
			          	
			          	if (AppSettings.callbackUri!=null && AppSettings.callbackUri.length()>4)
					    {
			          		if (SipSettings.connectivity > 0)
			          		{
			          			menu.add(0, 3, 100, R.string.menu_callback).setIcon(R.drawable.icon_callback);		
			          		}
					    }
			          	
			          	if (SipSettings.brandId==39)
	        			{	        			
                			menu.add(0, 104, 100, "Plans").setIcon(R.drawable.icon_license);	
                			menu.add(0, 105, 100, "DID search").setIcon(R.drawable.icon_search);	
	        			}
	            		
	            		if (AppSettings.callAccessList!=null && AppSettings.callAccessList.length()>0)
					    {
	            			menu.add(0, 8, 100, R.string.menu_callaccess).setIcon(R.drawable.icon_callaccess);
					    }        
			        }	        
		        }
				
	            if (AppHelper.canUpgrade())
	            {
        			menu.add(0, 12, 100, R.string.menu_proversion).setIcon(R.drawable.icon_license);          
	            }
	            
	            if (SipSettings.brandId==27)
	            {
        			menu.add(0, 22, 999, R.string.menu_disconnect).setIcon(R.drawable.icon_disconnect);		            	
	            }
				
				if (SipSettings.fileTransferEnabled)
				{
					menu.add(0, 31, 90, R.string.menu_filetransfer).setIcon(R.drawable.icon_sendlog);					
				}
				
	    		if (SipSettings.brandId==18)
	    		{
	        			menu.add(0, 100, 100, "Help").setIcon(R.drawable.icon_help);
	    		    	menu.add(0, 101, 100, "Privacy Policy").setIcon(R.drawable.icon_about);
	    		}
	    		
	    		if (SipSettings.brandId==37)
	    		{		    	       
			    	menu.add(0, 103, 100, "Store").setIcon(R.drawable.icon_store);
	    		}		        
	    		
				// Call and message items appear only when the dial pad holds a number; video call
				// also needs a balance level above -12 and uses order 0, so it sorts ahead of the
				// others.
				if (Phone.instance!=null)
				{
					String numberinput = Phone.instance.numberInput.getText().toString().trim();
					if (numberinput!=null && numberinput.length()>0)
					{
				    	menu.add(0,19, 100, R.string.menu_call).setIcon(R.drawable.icon_callaccess);	
				    	menu.add(0,21, 100, R.string.menu_message).setIcon(R.drawable.menu_icon_chat);
						
				    	int balance = AppHelper.getInstance().getBalanceLevel(this);
				    	if (balance > -12)
			        	{
			    			menu.add(0,20, 0, R.string.menu_videocall).setIcon(R.drawable.menu_icon_video);	
			        	}
				        
					}
				}
		    }
		    else			           
		    {
		        if (currentTab.equals("contacts"))
		        {
					menu.add(0, 15, 100, R.string.menu_add_contacts).setIcon(R.drawable.icon_add);
					
					// Sync is offered only when contactSyncMode is 0 or more and there is
					// connectivity.
					if (SipSettings.contactSyncMode >= 0)
					{
				    	if (SipSettings.connectivity > 0)
				    	{
				    		menu.add(0, 30, 80, R.string.menu_sync_contacts).setIcon(R.drawable.icon_sync);
				    	}
					}
		        }
		        else
		        if (currentTab.equals("callog"))
		        {
		            // Clear is offered only for a non-empty call log, last call details only when
		            // they exist and there is connectivity.
		            if (PhoneService.callLog!=null && PhoneService.callLog.size()>0)
		            {		            	
			            menu.add(0, 13, 100, R.string.call_log_clear).setIcon(R.drawable.icon_delete);
			        }
		            if (SipSettings.getInstance().lastCallDetails != null && SipSettings.getInstance().lastCallDetails.length()>0)
		            {
		            	if (SipSettings.connectivity > 0)
		            	{
		            		menu.add(0, 18, 100, R.string.menu_lastcalldetails).setIcon(R.drawable.icon_about);	
		            	}
		            }
		        }
		        else
		        if (currentTab.equals("speeddial"))
		        {
		        }
		    }
		    
            int first = 1110;
            int second = 1120;
            int third = 1130;
            // Menu items are sorted by their order value; below SDK 14 orders 1 to 3 put settings,
            // help and exit ahead of the items using 80 to 100, while 1110 to 1130 put them after
            // everything else.
            if (AppHelper.getSdkVersion()<14)
            {
                first = 1;
                second = 2;
                third = 3;
            }
            
            menu.add(0, 9, first, R.string.menu_settings).setIcon(R.drawable.icon_settings);
		    menu.add(0, 16, second, R.string.menu_help).setIcon(R.drawable.icon_help);
		    // Exit is listed only when exitMenuMode is 0, but id 6 is still handled if selected.
		    if (SipSettings.exitMenuMode==0) menu.add(0, 6, third, R.string.menu_exit).setIcon(R.drawable.icon_logout);
		}
		catch (Throwable e) 
		{
			AppHelper.getInstance().logException(3,"tabs onPrepareOptionsMenu",e);
		}
		
        return super.onPrepareOptionsMenu(menu);
        
    }
 
	
	@Override
    protected void onRestart()
	{
		try
	    { 	    	 
			super.onRestart();			
			PhoneService.tabVisible = true;
			AppHelper.getInstance().logEvent("EVENT, tabs restarted",5);
		}
    	catch (Throwable e) 
    	{
    		AppHelper.getInstance().logException(2,"tabs onRestart", e);
        }
	}
	
	/**
	 * Restores the status line from PhoneService or shows the loading text, then may show one
	 * prompt: a rating request, or else an offer to save the last number to contacts.
	 */
	@Override
	protected void onResume()
	{
		try
		{
		    super.onResume();
		    PhoneService.tabVisible = true;
		    AppHelper.getInstance().logEvent("EVENT, tabs onResume",5);
		    
	    	if (PhoneService.instance!=null && PhoneService.instance.displayedStatus!=null && PhoneService.instance.displayedStatus.trim().length() > 0 && PhoneService.instance.displayedType!=null && PhoneService.instance.displayedType.trim().length() > 0)
	    	{
	    		displayStatus(PhoneService.instance.displayedStatus, PhoneService.instance.displayedType);
	    	}
	    	else
	    	{
	    		displayStatus(this.getResources ().getString(R.string.loading),"EVENT");
	    	}
        
	    	boolean offerVersionUpgrade = false;
	    	
			// The rating prompt is only for non-provider editions not yet rated, after more than 2
			// successful calls and enough time since lastratedate; a value that does not parse
			// stays 0.
			if ( SipSettings.providerEdition == false && AppHelper.getInstance().getSetting("wasrated").equals("true") == false)
			{
		    	int successfullCalls = 0;
		    	try
		        {
		    		successfullCalls = Integer.parseInt(AppHelper.getInstance().getSetting("successfulcalls"));
		        }
		    	catch (Throwable e) 
		        {
		    		AppHelper.getInstance().logException(2,"tabs onresume, convert successfull calls", e);
		        }
				
		    	long lastRateDate = 0;		    	
		    	try
		        {
		    		lastRateDate = Long.parseLong(AppHelper.getInstance().getSetting("lastratedate"));
		    	}
		    	catch (Throwable e) 
		        {
		    		AppHelper.getInstance().logException(2,"tabs onresume, convert lastratedate", e);
		        }
		    	
				if (successfullCalls > 2 && AppHelper.getTime() - lastRateDate > 1209600000)//14 days
				{
					AppHelper.getInstance().showRateDialog(this);
					// Set when the rating dialog is shown, so the contact offer waits for a later
					// resume instead of stacking a second dialog.
					offerVersionUpgrade = true;
				}
			}
			
			
			if (offerVersionUpgrade == false)
			{
			    // Mode "1" asks with a dialog, mode "2" saves the number as a new contact with the
			    // number as its name; any other mode leaves the number pending.
			    if (!PhoneService.contactOfferDone && PhoneService.numberToSave != null && PhoneService.numberToSave.length() > 0)
			    {
			    	if (AppHelper.getInstance().getSetting("savetocontacts").equals("1"))
			    	{
			    		final String numberParameter = PhoneService.numberToSave;
			    		
					    try
			            {
					    	AppHelper.getInstance().log(5,"EVENT, tabs OfferSaveContact");
					    	
							final String title = getResources ().getString(R.string.save_to_contacts_title);
				
				    		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
				    		
				    		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    		// The dialog layout gets root_layout from this screen as its parent
				    		// for layout parameters.
				    		final View layout = inflater.inflate(R.layout.adialog_save_ct,(ViewGroup) findViewById(R.id.root_layout));
	
				    		TextView centered_text = (TextView) layout.findViewById(R.id.dialog_message);
				    		TextView dialog_number = (TextView) layout.findViewById(R.id.dialog_number);
				    		
				    		centered_text.setText(getResources().getString(R.string.save_to_contacts_msg));
				    		dialog_number.setText(numberParameter);
				    		
				    		final Button btnSave = (Button) layout.findViewById(R.id.btn_save_1);
					  	    AppHelper.getInstance().styleButton(this, btnSave);
					  	    final Button btnCancel = (Button) layout.findViewById(R.id.btn_save_cancel);
					  	    AppHelper.getInstance().styleButton(this, btnCancel);
					  	    
					  	    final CheckBox dontAsk = (CheckBox)layout.findViewById(R.id.dontask); 
							  
							builder.setView(layout);			    			
				    		final AlertDialog dialog = builder.create();
				    		dialog.setTitle(title);
				    		dialog.setIcon(R.drawable.dropdown);
				    		dialog.show();
				    		
				    		btnSave.setOnClickListener(new OfferSaveContactSaveListener(this, dontAsk, numberParameter, dialog));
				    		// The save and cancel listeners and the 20 second dismiss task all get
				    		// the "don't ask" checkbox, so each way of closing the dialog can read
				    		// it.
				    		btnCancel.setOnClickListener(new OfferSaveContactCancelListener(this, dontAsk, dialog));
	
				    		
				    		//auto dismiss after 20 seconds
							new Handler().postDelayed(new OfferSaveContactDismissTask(this, dontAsk, dialog), 20000);
			            }
			    	    catch (Throwable e) 
				    	{
			    	    	AppHelper.getInstance().logException(2,"tabs OfferSaveContact", e);
				    	}
				    	
						
			    		// Marked done even if building the dialog threw, so the same number is not
			    		// offered again.
			    		PhoneService.contactOfferDone = true;
			    		PhoneService.numberToSave = "";
			    	}
			    	else
			    	if (AppHelper.getInstance().getSetting("savetocontacts").equals("2"))
			    	{
			    		final String numberParameter = PhoneService.numberToSave;
			    		
					    try
			            {
					    	AppHelper.getInstance().log(5,"EVENT, tabs SaveNewContactNoName");
					    	
					    	if (numberParameter!=null && numberParameter.length()>0)
					    	{
					    		// Uses the old Contacts.People provider: the person row is
					    		// inserted first, and its returned URI is needed to add the phone
					    		// number under it; if that insert gives no URI, no number is
					    		// stored but the saved toast still shows.
					    		ContentValues values = new ContentValues();                    		                
	                            
	                            values.put(Contacts.People.NAME, numberParameter);
	                            values.put(Contacts.People.STARRED, 0);
	
	                            ContentResolver cr = getContentResolver();
	                            if (cr == null)
			    				{
			    		    		AppHelper.getInstance().log(3, "ERROR, SaveNewContactNoName can't create ContentResolver");
			    				}
	                            else
	                            {		
			                		Uri newContactUri = cr.insert(Contacts.People.CONTENT_URI, values );
				                                

				        			if (newContactUri != null)
				        			{
				        				// Add a phone number for this contact
				        		        ContentValues phoneValues = new ContentValues();
				        		        
				        		        Uri phoneUri = Uri.withAppendedPath(newContactUri, Contacts.People.Phones.CONTENT_DIRECTORY);                            			    
				        				
				        		        phoneValues.put(Contacts.Phones.NUMBER, numberParameter);
				        		        phoneValues.put(Contacts.People.Phones.TYPE, Contacts.Phones.TYPE_OTHER);
				        				
				        		        cr.insert(phoneUri, phoneValues); 
				        	        }
				        			
				        			Toast.makeText(this, getResources().getString(R.string.contact_saved),Toast.LENGTH_LONG).show();
	                            }
            				}
					    }
			    	    catch (Throwable e) 
				    	{
			    	    	AppHelper.getInstance().logException(2,"tabs SaveNewContactNoName", e);
				    	}
				    	
						
			    		PhoneService.contactOfferDone = true;
			    		PhoneService.numberToSave = "";
			    	}
			    }
			}
		    
	    	// Brand 25 refreshes state on each resume and, when user status is enabled, pushes the
	    	// user and contact status.
	    	if (SipSettings.brandId == 25)
	    	{
		        AppHelper.getInstance().refreshState();
		    	if (PhoneService.userStatusEnabled)
		    	{
					AppHelper.getInstance().updateUserStatus();
					AppHelper.getInstance().updateContactStatus();
		    	}
	    	}
            
			AppHelper.getInstance().logEvent("EVENT, tabs resumed",5);
    	}
    	catch (Throwable e) 
    	{
    		AppHelper.getInstance().logException(2,"tabs resume", e);
        }
	}
	
	/**
	 * Unlike the other lifecycle methods, this one has no try block, so an exception here is not
	 * caught.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	    PhoneService.tabVisible = false;
	    AppHelper.getInstance().logEvent("EVENT, tabs stopped",5);
	}
	
	/**
	 * Records the time of every touch or key event for PhoneService.
	 */
	@Override
	public void onUserInteraction()
	{
		try
	    { 
			PhoneService.lastUserInteraction = SipSettings.now();
    	}
    	catch (Throwable e) {
    		AppHelper.getInstance().logException(3,"tabs onUserInteraction",e);
        }
	}
	
	
}
