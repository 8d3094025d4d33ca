/*
 * Creates a new contact or edits an existing one, using a form of up to ten phone slots and five
 * SIP URI slots that are shown or hidden as rows. onCreate reads the "action" extra and wires the
 * views. When editing, it also fills slots from AppHelper.getContactPhones and
 * AppHelper.getContactSipUris. saveContact later writes the form back through the ContentResolver:
 * via ContactsContract on API level 5 and up, and via the older Contacts provider below that. The
 * static initializer resolves the ContactsContract column names, URIs and type codes by reflection
 * once per class load, and every save path reads those shared statics. When editing, each slot's
 * hidden id label and flag label decide whether savePhone or saveSipuri inserts, updates, deletes
 * or skips that row.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;

/**
 * All per-slot state lives in views rather than in Java collections. A slot's visibility marks it
 * as used, and hidden labels carry its stored row id and its pending operation.
 */
public class AddEditContact extends Activity {

	// own variables
	public EditText nameField = null;
	/**
	 * The ten phone slots share an index n. Slot n is phoneLayoutN, with phoneFieldN for the
	 * number and phoneTypeButtonN whose text names the type. It also has removeNrButtonN,
	 * phoneIdLabelN holding the stored row id, and phoneFlagLabelN holding the pending operation
	 * for saveContact.
	 */
	public Button phoneTypeButton0 = null, phoneTypeButton1 = null, phoneTypeButton2 = null, phoneTypeButton3 = null, phoneTypeButton4 = null, phoneTypeButton5 = null, phoneTypeButton6 = null, phoneTypeButton7 = null, phoneTypeButton8 = null, phoneTypeButton9 = null;
	public ImageButton removeNrButton0 = null, removeNrButton1 = null, removeNrButton2 = null, removeNrButton3 = null, removeNrButton4 = null, removeNrButton5 = null, removeNrButton6 = null, removeNrButton7 = null, removeNrButton8 = null, removeNrButton9 = null;
	/**
	 * The five SIP URI slots follow the same index scheme as the phone slots, but have no type
	 * button.
	 */
	public ImageButton removeSipuriButton0 = null, removeSipuriButton1 = null, removeSipuriButton2 = null, removeSipuriButton3 = null, removeSipuriButton4 = null;
	public EditText phoneField0 = null, phoneField1 = null, phoneField2 = null, phoneField3 = null, phoneField4 = null, phoneField5 = null, phoneField6 = null, phoneField7 = null, phoneField8 = null, phoneField9 = null;
	public EditText sipuriField0 = null, sipuriField1 = null, sipuriField2 = null, sipuriField3 = null, sipuriField4 = null;
	/**
	 * Id labels hold the provider row id of an entry loaded for editing. savePhone and saveSipuri
	 * need a non-empty id for update and delete, and alertIfReadyToSave treats a non-empty id as a
	 * stored row.
	 */
	public TextView phoneIdLabel0 = null, phoneIdLabel1 = null, phoneIdLabel2 = null, phoneIdLabel3 = null, phoneIdLabel4 = null, phoneIdLabel5 = null, phoneIdLabel6 = null, phoneIdLabel7 = null, phoneIdLabel8 = null, phoneIdLabel9 = null;
	/**
	 * Flag labels hold the operation text that savePhone and saveSipuri match exactly: "insert",
	 * "update" or "delete". Any other text, including empty, makes them skip the slot.
	 */
	public TextView phoneFlagLabel0 = null, phoneFlagLabel1 = null, phoneFlagLabel2 = null, phoneFlagLabel3 = null, phoneFlagLabel4 = null, phoneFlagLabel5 = null, phoneFlagLabel6 = null, phoneFlagLabel7 = null, phoneFlagLabel8 = null, phoneFlagLabel9 = null;
	public TextView sipuriIdLabel0 = null, sipuriIdLabel1 = null, sipuriIdLabel2 = null, sipuriIdLabel3 = null, sipuriIdLabel4 = null;
	public TextView sipuriFlagLabel0 = null, sipuriFlagLabel1 = null, sipuriFlagLabel2 = null, sipuriFlagLabel3 = null, sipuriFlagLabel4 = null;
	/**
	 * The visibility of these layouts is the slot occupancy. onCreate fills the first layout that
	 * is still GONE, and getFormPhoneData and getFormSipuriData read only the VISIBLE ones.
	 */
	public LinearLayout phoneLayout0 = null, phoneLayout1 = null, phoneLayout2 = null, phoneLayout3 = null, phoneLayout4 = null, phoneLayout5 = null, phoneLayout6 = null, phoneLayout7 = null, phoneLayout8 = null, phoneLayout9 = null;
	public LinearLayout sipuriLayout0 = null, sipuriLayout1 = null, sipuriLayout2 = null, sipuriLayout3 = null, sipuriLayout4 = null;
	/**
	 * When editing, contactId and contactName come from the "id" and "name" extras; when adding,
	 * numberToAdd comes from "numbertoadd". originalName keeps the name as loaded, so the rename
	 * in saveContact can still select the old name row after nameField has changed.
	 */
	public String contactId = "", contactName = "", numberToAdd = "", originalName="";
	
    public Button saveButton = null, revertButton = null;
    /**
     * Holds the type chooser created by the most recent chooseType call; each call replaces it.
     */
    AlertDialog dialog = null;

    public ImageButton addNrFieldButton = null;
    public ImageButton addSipuriFieldButton = null;
	
	/**
	 * Set from the "action" extra in onCreate. saveContact branches on "add" and "edit" and writes
	 * nothing for any other value.
	 */
	String action = "";


	// predefined global variables
	private static int typeHome = 0, typeMobile = 0, typeWork = 0, typeOther = 0, typeFaxHome = 0, typeFaxWork = 0, typePager = 0; // contact phone fields types
    /**
     * These column names and MIME types serve the ContactsContract path and are resolved by
     * reflection. Below level 5 they stay empty, apart from the few the legacy branch sets.
     */
    private static String rawContactsAccountType = "", rawContactsAccountName = "";
    private static String rawContactsContactIdColumn = "", rawContactsIdColumn = "";
    private static String dataRawContactIdColumn = "", dataMimetypeColumn = "", structuredNameMimetype = "", displayNameColumn = "", legacyPersonKey = "";
    private static String contactsIdColumn = "", contactsDataDirectory = "";
    private static String imDataColumn = "", imTypeColumn = "", dataMimetypeColumnAlt = "", imMimetypeItem = "", sipMimetypeItem = "", imProtocolColumn = "", sipNumberColumn = "", sipTypeColumn = "";
    /**
     * imTypeOther and imProtocolJabber are written into every new IM row on the ContactsContract
     * path.
     */
    private static int imTypeOther = 0, legacyImKind = 0, imProtocolJabber = 0;
    /**
     * On level 5 and up, rawContactsUri, dataUri and phonesUri address the inserts, updates and
     * deletes.
     */
    private static Uri rawContactsUri = null, dataUri = null, legacyContactMethodsUri = null, contactsUri = null, phonesUri = null;


	/**
	 * API level, read once in the static block. A value of 5 or more selects the ContactsContract
	 * code in every save path; lower values select the Contacts provider.
	 */
	static int sdkVersion = 0;


	/**
	 * Runs once when the class loads, before any instance exists, so every instance of the
	 * activity shares the resolved values. The ContactsContract classes are looked up by name, so
	 * this code has no direct link to them.
	 */
	static
	{

		sdkVersion = new Integer(Build.VERSION.SDK_INT); 
		if (sdkVersion>=5) // version 2.0 and higher
		{ 
			// All lookups share one try block. If one class or field is missing, the lookups after
			// it are skipped, those statics keep their initial 0, "" or null values, and only a
			// log line records it.
			try {
				// sipMimetypeItem, sipNumberColumn and sipTypeColumn receive the Phone kind's
				// CONTENT_ITEM_TYPE, NUMBER and TYPE. savePhone and saveContact use them to write
				// phone rows.
				Class codf = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
				typeHome = ((Integer)(codf.getField("TYPE_HOME").get(codf))).intValue();
				typeMobile = ((Integer)(codf.getField("TYPE_MOBILE").get(codf))).intValue();
				typeWork = ((Integer)(codf.getField("TYPE_WORK").get(codf))).intValue();
				typeOther = ((Integer)(codf.getField("TYPE_OTHER").get(codf))).intValue();
				typeFaxHome = ((Integer)(codf.getField("TYPE_FAX_HOME").get(codf))).intValue();
				typeFaxWork= ((Integer)(codf.getField("TYPE_FAX_WORK").get(codf))).intValue();
				typePager= ((Integer)(codf.getField("TYPE_PAGER").get(codf))).intValue();

				sipMimetypeItem = (String)(codf.getField("CONTENT_ITEM_TYPE").get(codf));
				sipNumberColumn = (String)(codf.getField("NUMBER").get(codf));
				sipTypeColumn = (String)(codf.getField("TYPE").get(codf));
				// phonesUri plus a row id is the target for phone updates on level 5 and up.
				phonesUri = (Uri)(codf.getField("CONTENT_URI").get(codf)); 
				
				// savePhone and saveSipuri use these RawContacts columns to map a contact id to a
				// raw contact id, and saveContact inserts new raw contacts at rawContactsUri.
				codf = Class.forName("android.provider.ContactsContract$RawContacts");
				rawContactsAccountType = (String)(codf.getField("ACCOUNT_TYPE").get(codf));
				rawContactsAccountName = (String)(codf.getField("ACCOUNT_NAME").get(codf));
				rawContactsUri = (Uri)(codf.getField("CONTENT_URI").get(codf));	
				rawContactsContactIdColumn = (String)(codf.getField("CONTACT_ID").get(codf));
				rawContactsIdColumn = (String)(codf.getField("_ID").get(codf));
						
				// dataUri addresses single data rows by id, for SIP updates and deletes and for
				// the name update.
				codf = Class.forName("android.provider.ContactsContract$Data");
				dataUri = (Uri)(codf.getField("CONTENT_URI").get(codf));	
				dataRawContactIdColumn = (String)(codf.getField("RAW_CONTACT_ID").get(codf));
				dataMimetypeColumn = (String)(codf.getField("MIMETYPE").get(codf));

				// The Data class is read a second time. legacyContactMethodsUri and
				// dataMimetypeColumnAlt get the same URI and MIME type column as above.
				// legacyPersonKey gets Data's CONTACT_ID, which the rename in saveContact uses in
				// its selection.
				codf = Class.forName("android.provider.ContactsContract$Data");
  				legacyContactMethodsUri = (Uri)(codf.getField("CONTENT_URI").get(codf));	
  				legacyPersonKey = (String)(codf.getField("CONTACT_ID").get(codf));
  				dataMimetypeColumnAlt = (String)(codf.getField("MIMETYPE").get(codf));
  				
  				// CONTENT_DIRECTORY is appended to a raw contact URI so that inserted data rows
  				// become children of that raw contact.
  				codf = Class.forName("android.provider.ContactsContract$Contacts$Data");
  				contactsDataDirectory = (String)(codf.getField("CONTENT_DIRECTORY").get(codf));
  				
  				// The StructuredName MIME type and DISPLAY_NAME are used both to insert the name
  				// row of a new contact and to select that row for a rename.
  				codf = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredName");
  				structuredNameMimetype = (String)(codf.getField("CONTENT_ITEM_TYPE").get(codf));
  				displayNameColumn = (String)(codf.getField("DISPLAY_NAME").get(codf));
  				
  				codf = Class.forName("android.provider.ContactsContract$Contacts");
  				contactsUri = (Uri)(codf.getField("CONTENT_URI").get(codf));	
  				contactsIdColumn = (String)(codf.getField("_ID").get(codf));
  				
  				// These Im constants define how each SIP URI is stored: as an IM row of type
  				// other, with the Jabber protocol and the URI in DATA.
  				codf = Class.forName("android.provider.ContactsContract$CommonDataKinds$Im");
  				imDataColumn = (String)(codf.getField("DATA").get(codf));
  				imTypeColumn = (String)(codf.getField("TYPE").get(codf));
  				imTypeOther = ((Integer)(codf.getField("TYPE_OTHER").get(codf))).intValue();  
  				imMimetypeItem = (String)(codf.getField("CONTENT_ITEM_TYPE").get(codf));
  				imProtocolColumn = (String)(codf.getField("PROTOCOL").get(codf));
  				imProtocolJabber = ((Integer)(codf.getField("PROTOCOL_JABBER").get(codf))).intValue();
			}
			catch(Throwable e) {AppHelper.getInstance().log(3, "ERROR, contactdetails Throwable at contacts class loader: "+e.toString());} 		
		
		} 
		else
		{
			// legacy phone type values
			typeHome = 1;
			typeMobile = 2;
			typeWork = 3;
			typeOther = 7;
			typeFaxHome = 5;
			typeFaxWork = 4;
			typePager = 6;

			legacyContactMethodsUri = Contacts.ContactMethods.CONTENT_URI;
  			legacyPersonKey = "person";  
  			imDataColumn = "data";
  			imTypeColumn = "type";
  			legacyImKind = 3;
  			
		}
		
	}


	/**
	 * Only forwards the change. As in the other lifecycle methods here, a thrown exception is
	 * logged rather than propagated.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig) 
	{ 
 		try{
			super.onConfigurationChanged(newConfig);
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onConfigurationChanged", e);}    	
	}

	/**
	 * Order matters here. setContentView must run before any findViewById, and every view
	 * reference must be set before listeners and watchers are attached and before the edit branch
	 * fills slots.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
 		try{
 			
			super.onCreate(savedInstanceState);

			// The AppHelper singleton receives this activity as its current activity and context
			// before the layout and its helper setup run.
			AppHelper.getInstance().setCurrentActivity(this);
			AppHelper.getInstance().initContext(this);
			setContentView(R.layout.add_edit_contacts);
			
			AppHelper.prepareActivity(this);
			AppHelper.getInstance().setupActivity(this);
			AppHelper.getInstance().logEvent("EVENT, addeditcontact created", 5);
			// Marks the UI as visible to PhoneService. onPause, onStop and onDestroy clear this
			// flag, and onRestart and onResume set it again.
			PhoneService.activityVisible = true;


			TextView title = (TextView) findViewById(R.id.add_edit_contact_title);
			nameField = (EditText) findViewById(R.id.contactname); 
			// Each type button gets AppHelper's common button setup here. Its click listener is
			// attached later, at the end of the slot filling.
			phoneTypeButton0 = (Button) findViewById(R.id.btn_type_0); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton0); 			
			phoneTypeButton1 = (Button) findViewById(R.id.btn_type_1); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton1); 			
			phoneTypeButton2 = (Button) findViewById(R.id.btn_type_2); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton2); 
			phoneTypeButton3 = (Button) findViewById(R.id.btn_type_3); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton3);  
			phoneTypeButton4 = (Button) findViewById(R.id.btn_type_4); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton4);			 
			phoneTypeButton5 = (Button) findViewById(R.id.btn_type_5); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton5); 			
			phoneTypeButton6 = (Button) findViewById(R.id.btn_type_6); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton6); 
			phoneTypeButton7 = (Button) findViewById(R.id.btn_type_7); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton7);  
			phoneTypeButton8 = (Button) findViewById(R.id.btn_type_8); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton8);			 
			phoneTypeButton9 = (Button) findViewById(R.id.btn_type_9); 
			AppHelper.getInstance().setupButton(this, phoneTypeButton9); 			
			removeNrButton0 = (ImageButton) findViewById(R.id.remove_nr_field_0);
			removeNrButton1 = (ImageButton) findViewById(R.id.remove_nr_field_1);
			removeNrButton2 = (ImageButton) findViewById(R.id.remove_nr_field_2);
			removeNrButton3 = (ImageButton) findViewById(R.id.remove_nr_field_3);
			removeNrButton4 = (ImageButton) findViewById(R.id.remove_nr_field_4);
			removeNrButton5 = (ImageButton) findViewById(R.id.remove_nr_field_5);
			removeNrButton6 = (ImageButton) findViewById(R.id.remove_nr_field_6);
			removeNrButton7 = (ImageButton) findViewById(R.id.remove_nr_field_7);
			removeNrButton8 = (ImageButton) findViewById(R.id.remove_nr_field_8);
			removeNrButton9 = (ImageButton) findViewById(R.id.remove_nr_field_9);
			removeSipuriButton0 = (ImageButton) findViewById(R.id.remove_sipuri_field_0);
			removeSipuriButton1 = (ImageButton) findViewById(R.id.remove_sipuri_field_1);
			removeSipuriButton2 = (ImageButton) findViewById(R.id.remove_sipuri_field_2);
			removeSipuriButton3 = (ImageButton) findViewById(R.id.remove_sipuri_field_3);
			removeSipuriButton4 = (ImageButton) findViewById(R.id.remove_sipuri_field_4);
			phoneField0 = (EditText) findViewById(R.id.phone_0); 
			phoneField1 = (EditText) findViewById(R.id.phone_1); 
			phoneField2 = (EditText) findViewById(R.id.phone_2); 
			phoneField3 = (EditText) findViewById(R.id.phone_3); 
			phoneField4 = (EditText) findViewById(R.id.phone_4); 
			phoneField5 = (EditText) findViewById(R.id.phone_5); 
			phoneField6 = (EditText) findViewById(R.id.phone_6); 
			phoneField7 = (EditText) findViewById(R.id.phone_7); 
			phoneField8 = (EditText) findViewById(R.id.phone_8); 
			phoneField9 = (EditText) findViewById(R.id.phone_9); 
			sipuriField0 = (EditText) findViewById(R.id.sipuri_0); 
			sipuriField1 = (EditText) findViewById(R.id.sipuri_1); 
			sipuriField2 = (EditText) findViewById(R.id.sipuri_2); 
			sipuriField3 = (EditText) findViewById(R.id.sipuri_3); 
			sipuriField4 = (EditText) findViewById(R.id.sipuri_4); 
			phoneIdLabel0 = (TextView) findViewById(R.id.id_phone0); 
			phoneIdLabel1 = (TextView) findViewById(R.id.id_phone1); 
			phoneIdLabel2 = (TextView) findViewById(R.id.id_phone2); 
			phoneIdLabel3 = (TextView) findViewById(R.id.id_phone3); 
			phoneIdLabel4 = (TextView) findViewById(R.id.id_phone4); 
			phoneIdLabel5 = (TextView) findViewById(R.id.id_phone5); 
			phoneIdLabel6 = (TextView) findViewById(R.id.id_phone6); 
			phoneIdLabel7 = (TextView) findViewById(R.id.id_phone7); 
			phoneIdLabel8 = (TextView) findViewById(R.id.id_phone8); 
			phoneIdLabel9 = (TextView) findViewById(R.id.id_phone9); 
			phoneFlagLabel0 = (TextView) findViewById(R.id.flag_phone0); 
			phoneFlagLabel1 = (TextView) findViewById(R.id.flag_phone1); 
			phoneFlagLabel2 = (TextView) findViewById(R.id.flag_phone2); 
			phoneFlagLabel3 = (TextView) findViewById(R.id.flag_phone3); 
			phoneFlagLabel4 = (TextView) findViewById(R.id.flag_phone4); 
			phoneFlagLabel5 = (TextView) findViewById(R.id.flag_phone5); 
			phoneFlagLabel6 = (TextView) findViewById(R.id.flag_phone6); 
			phoneFlagLabel7 = (TextView) findViewById(R.id.flag_phone7); 
			phoneFlagLabel8 = (TextView) findViewById(R.id.flag_phone8); 
			phoneFlagLabel9 = (TextView) findViewById(R.id.flag_phone9); 
			sipuriIdLabel0 = (TextView) findViewById(R.id.id_sipuri0); 
			sipuriIdLabel1 = (TextView) findViewById(R.id.id_sipuri1); 
			sipuriIdLabel2 = (TextView) findViewById(R.id.id_sipuri2); 
			sipuriIdLabel3 = (TextView) findViewById(R.id.id_sipuri3); 
			sipuriIdLabel4 = (TextView) findViewById(R.id.id_sipuri4); 
			sipuriFlagLabel0 = (TextView) findViewById(R.id.flag_sipuri0); 
			sipuriFlagLabel1 = (TextView) findViewById(R.id.flag_sipuri1); 
			sipuriFlagLabel2 = (TextView) findViewById(R.id.flag_sipuri2); 
			sipuriFlagLabel3 = (TextView) findViewById(R.id.flag_sipuri3); 
			sipuriFlagLabel4 = (TextView) findViewById(R.id.flag_sipuri4); 
			phoneLayout0 = (LinearLayout) findViewById(R.id.layout_phone_0); 
			phoneLayout1 = (LinearLayout) findViewById(R.id.layout_phone_1); 
			phoneLayout2 = (LinearLayout) findViewById(R.id.layout_phone_2); 
			phoneLayout3 = (LinearLayout) findViewById(R.id.layout_phone_3); 
			phoneLayout4 = (LinearLayout) findViewById(R.id.layout_phone_4); 
			phoneLayout5 = (LinearLayout) findViewById(R.id.layout_phone_5); 
			phoneLayout6 = (LinearLayout) findViewById(R.id.layout_phone_6); 
			phoneLayout7 = (LinearLayout) findViewById(R.id.layout_phone_7); 
			phoneLayout8 = (LinearLayout) findViewById(R.id.layout_phone_8); 
			phoneLayout9 = (LinearLayout) findViewById(R.id.layout_phone_9); 
			sipuriLayout0 = (LinearLayout) findViewById(R.id.layout_sipuri_0); 
			sipuriLayout1 = (LinearLayout) findViewById(R.id.layout_sipuri_1); 
			sipuriLayout2 = (LinearLayout) findViewById(R.id.layout_sipuri_2); 
			sipuriLayout3 = (LinearLayout) findViewById(R.id.layout_sipuri_3); 
			sipuriLayout4 = (LinearLayout) findViewById(R.id.layout_sipuri_4); 

			addNrFieldButton = (ImageButton) findViewById(R.id.add_nr_field);
			addSipuriFieldButton = (ImageButton) findViewById(R.id.add_sipuri_field);
	    	
			saveButton = (Button) findViewById(R.id.contact_save); 
			AppHelper.getInstance().setupButton(this, saveButton);		
			revertButton = (Button) findViewById(R.id.contact_revert); 
			AppHelper.getInstance().setupButton(this, revertButton);

			// Each add and remove button gets its own listener class, each constructed with this
			// activity.
			addNrFieldButton.setOnClickListener(new AddPhoneClickListener(this));
			addSipuriFieldButton.setOnClickListener(new AddEditAddSipUriListener(this));
			removeNrButton0.setOnClickListener(new RemoveEntryClickListener(this));
			removeNrButton1.setOnClickListener(new RemoveField1Listener(this));
			removeNrButton2.setOnClickListener(new RemoveField2Listener(this));
			removeNrButton3.setOnClickListener(new RemoveField3Listener(this));
			removeNrButton4.setOnClickListener(new RemoveField4Listener(this));
			removeNrButton5.setOnClickListener(new RemoveField5Listener(this));
			removeNrButton6.setOnClickListener(new RemoveField6Listener(this));
			removeNrButton7.setOnClickListener(new ClearField7Listener(this));
			removeNrButton8.setOnClickListener(new ClearField8Listener(this));
			removeNrButton9.setOnClickListener(new ClearContactClickListener(this));
			removeSipuriButton0.setOnClickListener(new DeleteContactClickListener(this));
			removeSipuriButton1.setOnClickListener(new RemoveSipUri1Listener(this));
			removeSipuriButton2.setOnClickListener(new RemoveSipUri2Listener(this));
			removeSipuriButton3.setOnClickListener(new RemoveSipUri3Listener(this));
			removeSipuriButton4.setOnClickListener(new RemoveSipUri4Listener(this));

			// Every phone and SIP field gets a watcher that is handed that slot's flag label, the
			// same label savePhone and saveSipuri read at save time.
			attachFlagWatcher(phoneField0, phoneFlagLabel0); 
			attachFlagWatcher(phoneField1, phoneFlagLabel1); 
			attachFlagWatcher(phoneField2, phoneFlagLabel2); 
			attachFlagWatcher(phoneField3, phoneFlagLabel3); 
			attachFlagWatcher(phoneField4, phoneFlagLabel4); 
			attachFlagWatcher(phoneField5, phoneFlagLabel5); 
			attachFlagWatcher(phoneField6, phoneFlagLabel6); 
			attachFlagWatcher(phoneField7, phoneFlagLabel7); 
			attachFlagWatcher(phoneField8, phoneFlagLabel8); 
			attachFlagWatcher(phoneField9, phoneFlagLabel9); 
			attachFlagWatcher(sipuriField0, sipuriFlagLabel0); 
			attachFlagWatcher(sipuriField1, sipuriFlagLabel1); 
			attachFlagWatcher(sipuriField2, sipuriFlagLabel2); 
			attachFlagWatcher(sipuriField3, sipuriFlagLabel3); 
			attachFlagWatcher(sipuriField4, sipuriFlagLabel4); 
			
			saveButton.setOnClickListener(new AddEditSaveListener(this));
			revertButton.setOnClickListener(new AddEditRevertListener(this));
			
		
			// getExtras returns null when the intent carries no extras. In that case the getString
			// call throws, the outer catch logs it, and the form stays unfilled.
			Bundle extras = getIntent().getExtras();  
		    action = extras.getString("action");  
		    
		    
		    // A missing or empty action skips the title. An action other than "add" or "edit"
		    // calls finish, but onCreate still runs to the end of this method.
		    if (action!=null && action.length()>0)
		    {
		    	if (action.equals("add")) 
		    	{
		    		title.setText(getResources().getString(R.string.add_edit_ct_add_title));
		    		
		    		numberToAdd = extras.getString("numbertoadd");
		    	}
		    	else
		    	{
		    		if (action.equals("edit")) 
		    		{
		    			title.setText(getResources().getString(R.string.add_edit_ct_edit_title)); 

		    			contactId = extras.getString("id");
		    			contactName = extras.getString("name");
		    			
		    			originalName=contactName;
		    		}
		    		else
		    		{
		    			finish();
		    		}
		    	}
		    }
		     

		    
		    // Slot filling has its own try block, so a failure here is logged without undoing the
		    // wiring above. In that case the type button listeners at the end of this block are
		    // not attached.
		    try
			{
		    	if (action.equals("add"))
		    	{
		    		// A new contact starts with one visible slot labelled mobile, which
		    		// getPhoneType later maps to typeMobile. A passed-in number is placed in that
		    		// slot.
		    		phoneLayout0.setVisibility(LinearLayout.VISIBLE);
					phoneTypeButton0.setText(getResources().getString(R.string.mobile));
		    		
		    		if (numberToAdd!=null && numberToAdd.length()>0)
		    		{
		    			phoneField0.setText(numberToAdd);
		    		}
		    	}
		    	else if (action.equals("edit")) 
		    	{
		    		nameField.setText(contactName);
		    		
			    	// Each row is {number, type code, row id}, matching fillPhoneLayout's number,
			    	// title and id parameters. At most ten rows are placed and any further rows
			    	// are ignored.
			    	String[][] phonesArray = AppHelper.getContactPhones(contactId);
			    	if (phonesArray!=null && phonesArray.length >0)
				    	for(int i=0;i<phonesArray.length && i<10;i++)// in case of phone numbers found
			    		{
				    	    // Each row goes into the first slot whose layout is still GONE, so
				    	    // rows fill slots 0, 1, 2 and so on in order. A row finding no GONE
				    	    // slot is dropped.
				    	    if (phoneLayout0.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout0, phoneField0, phoneTypeButton0, phoneIdLabel0, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout1.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout1, phoneField1, phoneTypeButton1, phoneIdLabel1, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout2.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout2, phoneField2, phoneTypeButton2, phoneIdLabel2, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout3.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout3, phoneField3, phoneTypeButton3, phoneIdLabel3, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout4.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout4, phoneField4, phoneTypeButton4, phoneIdLabel4, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout5.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout5, phoneField5, phoneTypeButton5, phoneIdLabel5, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout6.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout6, phoneField6, phoneTypeButton6, phoneIdLabel6, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout7.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout7, phoneField7, phoneTypeButton7, phoneIdLabel7, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout8.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout8, phoneField8, phoneTypeButton8, phoneIdLabel8, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
				    	    else if (phoneLayout9.getVisibility()==LinearLayout.GONE)
				    	    {
				    	    	fillPhoneLayout(phoneLayout9, phoneField9, phoneTypeButton9, phoneIdLabel9, phonesArray[i][0], phonesArray[i][1], phonesArray[i][2]);
				    	    }
			    		}
			    	
		    		
		    		// SIP rows are {uri, row id}. At most five are placed, using the same
		    		// first-GONE rule, and the URI text is shown exactly as returned.
		    		String[][] sipurisArray = AppHelper.getContactSipUris(contactId);	   
			    	if (sipurisArray!=null && sipurisArray.length>0)// in case of sipuris found
			    	{	
			    		for(int i=0;i<sipurisArray.length && i<5;i++)
			    		{
				    		if (sipuriLayout0.getVisibility()==LinearLayout.GONE)
				    	    {
				    			sipuriLayout0.setVisibility(LinearLayout.VISIBLE);
				    			sipuriField0.setText(sipurisArray[i][0]);
				    			sipuriIdLabel0.setText(sipurisArray[i][1]);
				    	    }
				    		else if (sipuriLayout1.getVisibility()==LinearLayout.GONE)
				    	    {
				    			sipuriLayout1.setVisibility(LinearLayout.VISIBLE);
				    			sipuriField1.setText(sipurisArray[i][0]);
				    			sipuriIdLabel1.setText(sipurisArray[i][1]);
				    	    }
				    		else if (sipuriLayout2.getVisibility()==LinearLayout.GONE)
				    	    {
				    			sipuriLayout2.setVisibility(LinearLayout.VISIBLE);
				    			sipuriField2.setText(sipurisArray[i][0]);
				    			sipuriIdLabel2.setText(sipurisArray[i][1]);
				    	    }
				    		else if (sipuriLayout3.getVisibility()==LinearLayout.GONE)
				    	    {
				    			sipuriLayout3.setVisibility(LinearLayout.VISIBLE);
				    			sipuriField3.setText(sipurisArray[i][0]);
				    			sipuriIdLabel3.setText(sipurisArray[i][1]);
				    	    }
				    		else if (sipuriLayout4.getVisibility()==LinearLayout.GONE)
				    	    {
				    			sipuriLayout4.setVisibility(LinearLayout.VISIBLE);
				    			sipuriField4.setText(sipurisArray[i][0]);
				    			sipuriIdLabel4.setText(sipurisArray[i][1]);
				    	    }
			    			
			    		}	
			    	}
				    
		    	}

		    	// Each type button gets its own listener class built with this activity. All of
		    	// these open the chooser through this activity.
		    	phoneTypeButton0.setOnClickListener(new AddEditContactButtonListener(this));
		    	phoneTypeButton1.setOnClickListener(new PhoneTypeButton2Listener(this));
		    	phoneTypeButton2.setOnClickListener(new PhoneTypeButton3Listener(this));
		    	phoneTypeButton3.setOnClickListener(new PhoneTypeButton4Listener(this));
		    	phoneTypeButton4.setOnClickListener(new ContactFieldClickListenerG(this));
		    	phoneTypeButton5.setOnClickListener(new PhoneType5ClickListener(this));
		    	phoneTypeButton6.setOnClickListener(new PhoneType6ClickListener(this));
		    	phoneTypeButton7.setOnClickListener(new PhoneType7ClickListener(this));
		    	phoneTypeButton8.setOnClickListener(new PhoneType8ClickListener(this));
		    	phoneTypeButton9.setOnClickListener(new PhoneType9ClickListener(this));
			}
			catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact PopulateData", e);} 			    
		 
			
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact create", e);}
	}





	/**
	 * Inflates the save and revert menu. It returns true so the menu is shown, or false if
	 * inflation threw.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		try{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.layout.menu_add_edit_contacts, menu);
			super.onCreateOptionsMenu(menu);
			return true;
		}catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onCreateOptionsMenu", e);}
		return false;
	}


	@Override
	protected void onDestroy() 
	{
		try{
			super.onDestroy();

			PhoneService.activityVisible = false;
			AppHelper.getInstance().logEvent("EVENT, addeditcontact destroyed", 5);
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onDestroy", e);}    	
	}

	/**
	 * On the first Back press (repeat count 0), a form with any name, phone or SIP text goes
	 * through saveContact, while an empty form just finishes. The key is passed to super in both
	 * cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try
		{
			if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{ 

				String name = "";
				name = nameField.getText().toString();
				// The name is trimmed, so a name made only of spaces counts as empty.
				if (name==null) name = "";   
				name = name.trim();
				
				String[][] phoneData = getFormPhoneData();
				
				String[][] sipuriData = getFormSipuriData();
				
				
				// getFormPhoneData and getFormSipuriData return null rather than an empty array
				// when no visible slot has text, which is why null is checked. saveContact may
				// still show the name alert instead of saving, for example when editing with a
				// blank name.
				if ((name!=null && name.length()>0) || (phoneData!=null && phoneData.length>0) || (sipuriData!=null && sipuriData.length>0)) 
				{
					saveContact();
				}
				else
				{
					finish();
				}

			}

			return super.onKeyDown(keyCode, event);
		}catch(Throwable e) {AppHelper.getInstance().logException(2, "settings onKeyDown", e);}    	
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		try
		{
			// The save item goes through the same saveContact path as Back. Revert finishes
			// without writing anything.
			switch (item.getItemId()) 
			{
			
			case (R.id.save):
			{
				saveContact();
				return true;
			}
			case (R.id.revert):
			{
				finish();
				return true;
			}
			}
			return super.onMenuItemSelected(featureId, item);
		}catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onMenuItemSelected", e);}    	
		return false;
	}

	/**
	 * Only forwards to super. getIntent is not replaced here, so a new intent does not change
	 * action or the contact being edited.
	 */
	@Override
	public void onNewIntent(android.content.Intent intent)
	{
		try{

			super.onNewIntent(intent);

		}catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onNewIntent", e);}
	}


	/**
	 * Pausing marks the UI hidden for PhoneService. onResume and onRestart set the flag back to
	 * true.
	 */
	@Override
	protected void onPause() 
	{ 
		try{
			super.onPause();

			PhoneService.activityVisible = false;
			
			AppHelper.getInstance().logEvent("EVENT, addeditcontact paused", 5);
		}catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onPause", e);}
	}

	@Override
	protected void onRestart()
	{ 
		try{
			super.onRestart();
			PhoneService.activityVisible = true;
			AppHelper.getInstance().logEvent("EVENT, addeditcontact restarted", 5);
		}catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onRestart", e);} 
	} 

	@Override
	protected void onResume() 
	{
		try{
			super.onResume();

			PhoneService.activityVisible = true;
			AppHelper.getInstance().logEvent("EVENT, addeditcontact resumed", 5);
		}catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onResume", e);}
	}


	@Override
	protected void onStop()
	{ 
		try{
			super.onStop();

			PhoneService.activityVisible = false;
			AppHelper.getInstance().logEvent("EVENT, addeditcontact stopped", 5);
			
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact onStop", e);}
	}

	/**
	 * Every touch or key press stores the current SipSettings.now() value as
	 * PhoneService.lastUserInteraction.
	 */
	@Override
	public void onUserInteraction()
	{ 
		try
		{
			PhoneService.lastUserInteraction = SipSettings.now(); 
		}catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact onUserInteraction", e);} 
	}  



	/**
	 * Each registration has its own try block, so a failure for one field is logged without
	 * stopping the watchers for the remaining fields.
	 */
	private void attachFlagWatcher(EditText field, TextView target)
	{
		try
		{
			field.addTextChangedListener(new AddEditFieldWatcher(AddEditContact.this, target));
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact SetFlagForFields", e);}
	}
	
	
	/**
	 * Shows a slot and loads one stored phone into it: the number goes into the field, the row id
	 * into the hidden label, and the type as a label on the button. getPhoneType maps that label
	 * back, so an unchanged slot saves the same code. Example, legacy path: title "2" equals
	 * typeMobile, so the button shows the mobile string and getPhoneType returns "2". A code
	 * outside the seven types shows "other" and is saved back as typeOther.
	 */
	private void fillPhoneLayout(LinearLayout layout, EditText field, Button typeButton, TextView idLabel, String number, String title, String id)
	{
		try
		{
			layout.setVisibility(LinearLayout.VISIBLE);
			field.setText(number);
			idLabel.setText(id);
			
			String placeholder = "";
			try{
				// A null or non-numeric title makes parseInt throw, and the catch falls back to
				// the "other" label.
				int type = Integer.parseInt(title);//title is phone number type
				
				if (type==typeHome)
				{
					placeholder = getResources().getString(R.string.home);
				}
				else if (type==typeMobile)
				{
					placeholder = getResources().getString(R.string.mobile);
				}
				else if (type==typeWork)
				{
					placeholder = getResources().getString(R.string.work);
				}
				else if (type==typeOther)
				{
					placeholder = getResources().getString(R.string.other);
				}
				else if (type==typeFaxHome)
				{
					placeholder = getResources().getString(R.string.fax_home);
				}
				else if (type==typeFaxWork)
				{
					placeholder = getResources().getString(R.string.fax_work);
				}
				else if (type==typePager)
				{
					placeholder = getResources().getString(R.string.pager);
				}
				else
				{
					placeholder = getResources().getString(R.string.other);
				}
				
				
			}catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact FillPhoneLayout inner", e);  placeholder = getResources().getString(R.string.other);} 			    
			
			typeButton.setText(placeholder);
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact FillPhoneLayout", e);}
	}

	/**
	 * Writes one phone slot back during an edit. The flag label's text chooses the operation and
	 * the id label gives the stored row. ntype is the type code string from getPhoneType. Failures
	 * inside each operation are logged and swallowed, so saveContact moves on to the next slot.
	 */
	private void savePhone(TextView flagLabel, TextView idLabel, EditText numberField, String ntype)
	{
		Cursor c = null;
		try
		{
			String flag = flagLabel.getText().toString();
			String id = idLabel.getText().toString();

			if (flag==null) return;
			
			// A slot flagged "insert" has no stored row, so its id label is not used. A blank
			// number makes the insert a no-op.
			if (flag.equals("insert"))
			{
				try
				{
					String number = numberField.getText().toString();  
					number = number.trim();
					
					if (number!=null && number.length()>0)
					{
					

						if (sdkVersion>=5) // version 2.0 and higher
						{
							
							ContentValues values = new ContentValues();
							Uri phoneUri = null;

							// The contact id from the extras is turned into a raw contact id. When
							// there are several raw contacts, the first row the cursor returns is
							// used; when there are none, nothing is inserted.
							c = getContentResolver().query(rawContactsUri, new String[] {rawContactsIdColumn}, rawContactsContactIdColumn + " = ?", new String[] { contactId }, null);
							String rawContactId = "";	
							if(c!=null && c.moveToFirst())
							{  
								rawContactId = c.getString(c.getColumnIndex(rawContactsIdColumn));   
							}
							// The cursor is closed and set to null right after reading, so the
							// finally block closes it only when an exception came before this
							// point.
							if (c!=null)
							{
								try{
									c.close();
									c=null;
								}catch(Throwable e){}
							}

							if (rawContactId!=null && rawContactId.length()>0)
							{    
								// Example: raw contact 12 gives the URI of raw contact 12 with the
								// data directory appended, and the new phone row becomes a child
								// of that raw contact.
								phoneUri = Uri.withAppendedPath(ContentUris.withAppendedId(rawContactsUri, Long.parseLong(rawContactId)), contactsDataDirectory);

								values.clear();
								values.put(dataMimetypeColumn, sipMimetypeItem);
								values.put(sipNumberColumn, number);
								// ntype normally holds digits from getPhoneType. An empty or
								// non-numeric string, such as the "" getPhoneType returns on
								// error, falls back to typeOther.
								int type = 0;
								try
								{
									type = Integer.parseInt(ntype.trim());
								} catch (Throwable e) { type = typeOther;}
								values.put(sipTypeColumn, type); 	
								getContentResolver().insert(phoneUri, values); 	
							}
							
						} 
						else
						{
							
							ContentValues values = new ContentValues(); 
							values.clear();
							values.put(Contacts.PhonesColumns.NUMBER, number);
							int type = 0;
							try
							{
								type = Integer.parseInt(ntype.trim());
							} catch (Throwable e) { type = typeOther; } 
							values.put(Contacts.PhonesColumns.TYPE, type);
							// The legacy insert goes to the phones sub-path of People/contactId. A
							// non-numeric contactId makes parseLong throw, and the exception is
							// logged.
							Uri contactUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(contactId)),  "phones");
							getContentResolver().insert(contactUri, values);					
						}
					}
				} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact EditInsertPhone", e);}
  
			}
			else if (flag.equals("update"))
			{
				// Update and delete need the stored row id, so an empty id label skips the slot.
				if (id==null) return;
				if (id.length()>0)
				{
					try
					{
						String number = numberField.getText().toString();  
						number = number.trim();
						// A blank number on a slot flagged "update" leaves the stored row
						// untouched; it is neither cleared nor deleted.
						if (number!=null && number.length()>0)
						{	

							if (sdkVersion>=5) // version 2.0 and higher
							{

								ContentValues values = new ContentValues(); 
								values.clear();
								values.put(sipNumberColumn, number);
								int type = 0;
								try
								{
									type = Integer.parseInt(ntype.trim());
								} catch (Throwable e) { type = typeOther;}
								values.put(sipTypeColumn, type);

								// phonesUri plus the stored id addresses the phone row directly,
								// so updates need no raw contact lookup.
								Uri phoneUri = ContentUris.withAppendedId(phonesUri, Long.parseLong(id));
								getContentResolver().update(phoneUri, values, null, null);
								
							} 
							else
							{
								ContentValues values = new ContentValues(); 
								values.clear();
								values.put(Contacts.PhonesColumns.NUMBER, number);
								int type = 0;
								try
								{
									type = Integer.parseInt(ntype.trim());
								} catch (Throwable e) { type = typeOther;}
								values.put(Contacts.PhonesColumns.TYPE, type);
								Uri phoneUri = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, Long.parseLong(id));
								getContentResolver().update(phoneUri, values, null, null); 						
							}

						}  
					} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact EditUpdatePhone", e);}
				}
			}
			else if (flag.equals("delete"))
			{
				if (id==null) return;
				if (id.length()>0)
				{
					try
					{
						// Both branches delete through Contacts.Phones.CONTENT_URI with the stored
						// id.
						if (sdkVersion>=5) // version 2.0 and higher
						{
							Uri phoneUri = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, Long.parseLong(id));
							getContentResolver().delete(phoneUri, null, null);
						}
						else
						{
							Uri phoneUri = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, Long.parseLong(id));
							getContentResolver().delete(phoneUri, null, null);						
						}
					} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact EditDeletePhone", e);}
				}
			}
		} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact ChooseDbOperationOnEditPhone", e);}
		finally{
			if (c!=null)
			{
				try{
					c.close();
					c=null;
				}catch(Throwable e){}
			}			
		}
	}


	/**
	 * Applies the same flag-driven dispatch as savePhone to one SIP slot. Every insert and update
	 * prefixes "sip:" to the trimmed field text, so a field holding x is stored as sip:x.
	 */
	private void saveSipuri(TextView flagLabel, TextView idLabel, EditText sipuriField)
	{
		Cursor c = null;
		try
		{
			String flag = flagLabel.getText().toString(); 
			String id = idLabel.getText().toString();

			if (flag==null) return;
			
			if (flag.equals("insert"))
			{
				try
				{
					String sipuri = sipuriField.getText().toString();  
					sipuri = sipuri.trim();
					if (sipuri!=null && sipuri.length()>0)
					{  
						
						if (sdkVersion>=5) // version 2.0 and higher
						{
							ContentValues values = new ContentValues();
							Uri phoneUri = null;
							

							// As in savePhone, the first raw contact of contactId receives the new
							// row, and no raw contact means no insert.
							c = getContentResolver().query(rawContactsUri, new String[] {rawContactsIdColumn}, rawContactsContactIdColumn + " = ?", new String[] { contactId }, null);
							String rawContactId = "";	
							if(c!=null && c.moveToFirst())
							{  
								rawContactId = c.getString(c.getColumnIndex(rawContactsIdColumn));   
							}
							if (c!=null)
							{
								try{
									c.close();
									c=null;
								}catch(Throwable e){}
							}
							
							if (rawContactId!=null && rawContactId.length()>0)
							{    
								phoneUri = Uri.withAppendedPath(ContentUris.withAppendedId(rawContactsUri, Long.parseLong(rawContactId)), contactsDataDirectory);

								values.clear();
								// The new row is an IM data row of type other with the Jabber
								// protocol, the same shape saveContact writes for a new contact.
								values.put(dataMimetypeColumn, imMimetypeItem);
								values.put(imTypeColumn, imTypeOther);
								values.put(imProtocolColumn, imProtocolJabber);
								values.put(imDataColumn, "sip:"+sipuri);
								
								getContentResolver().insert(phoneUri, values); 	
							}
							
						} 
						else
						{
							
							ContentValues values = new ContentValues(); 
							values.clear();
							// Legacy SIP URIs live under People/contactId/contact_methods as IM
							// entries, with the Jabber protocol encoded in AUX_DATA and a null
							// label.
							Uri sipuriUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(contactId)),  "contact_methods");
							
							values.put(Contacts.ContactMethods.KIND, Contacts.KIND_IM);
							values.put(Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
							values.putNull(Contacts.ContactMethodsColumns.LABEL);
							values.put(Contacts.ContactMethodsColumns.AUX_DATA, Contacts.ContactMethods.encodePredefinedImProtocol(Contacts.ContactMethods.PROTOCOL_JABBER));
							values.put(Contacts.ContactMethods.DATA, "sip:"+sipuri);
	
							getContentResolver().insert(sipuriUri, values);					
						}
					}
				} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact EditInsertSipuri", e);}
			}
			else if (flag.equals("update"))
			{
				if (id==null) return;
				if (id.length()>0)
				{
					try
					{
						String sipuri = sipuriField.getText().toString();  
						sipuri = sipuri.trim();
						if (sipuri!=null && sipuri.length()>0)
						{
							
							if (sdkVersion>=5) // version 2.0 and higher
							{
								
								ContentValues values = new ContentValues(); 
								values.clear();
								// An update rewrites only DATA; the stored type and protocol stay
								// as they are.
								values.put(imDataColumn, "sip:"+sipuri);
	
								// On level 5 and up the stored id is a Data row id, addressed
								// directly under dataUri.
								Uri phoneUri = ContentUris.withAppendedId(dataUri, Long.parseLong(id));
								getContentResolver().update(phoneUri, values, null, null);
								
							} 
							else
							{
								ContentValues values = new ContentValues(); 
								values.clear();
								// Legacy updates and deletes address the method row under the
								// contact's contact_methods path, so both contactId and the row id
								// must parse as longs.
								Uri sipuriUri = ContentUris.withAppendedId(Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(contactId)),  "contact_methods"), Long.parseLong(id));
								values.put(Contacts.ContactMethods.DATA, "sip:"+sipuri);
								getContentResolver().update(sipuriUri, values, null, null);					
							}
						}						
					} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact EditUpdateSipuri", e);}	
				}
			}
			else if (flag.equals("delete"))
			{
				if (id==null) return;
				if (id.length()>0)
				{
					try
					{
						if (sdkVersion>=5) // version 2.0 and higher
						{
							Uri phoneUri = ContentUris.withAppendedId(dataUri, Long.parseLong(id));
							getContentResolver().delete(phoneUri, null, null);
						}
						else
						{
							Uri sipuriUri = ContentUris.withAppendedId(Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(contactId)),  "contact_methods"), Long.parseLong(id));
							getContentResolver().delete(sipuriUri, null, null);					
						}
					} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact EditDeleteSipuri", e);}	
				}
			}
		} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact ChooseDbOperationOnEditSipuri", e);}
		finally{
			if (c!=null)
			{
				try{
					c.close();
					c=null;
				}catch(Throwable e){}
			}			
		}
	}







	/**
	 * Shows a modal warning dialog, with info as the title and alertStr as the message. Because it
	 * is not cancelable, Back does not dismiss it; its single Ok button is handled by
	 * CancelDialogListener.
	 */
	private void showAlert(String info, String alertStr)
	{
		try{    

			AlertDialog.Builder builder = new  
				AlertDialog.Builder(AddEditContact.this);	  

			builder.setMessage(alertStr); 

			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new CancelDialogListener(AddEditContact.this));

			AlertDialog alert = builder.create();
			alert.setTitle(info);
			alert.setIcon(R.drawable.icon_warning);
			alert.show();			 

		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact AlertWindow", e);}
	}

	
	/**
	 * Creates a new contact through the pre-2.0 Contacts provider: first the People row, then each
	 * phone and SIP URI as child rows under the returned URI. phones rows are {number, type, id}
	 * and sipUris rows are {uri, id}, as the form readers build them; the id columns are not read
	 * here. A null insert result returns before any child row is written.
	 */
	private void insertContactOldApi(String name, String[][] phones, String[][] sipUris)
	{
		try
		{

			ContentResolver contentResolver = getContentResolver(); 
			if (contentResolver==null)
			{
				AppHelper.getInstance().log(3, "ERROR, addeditcontact SaveNewContact cannot create ContentResolver"); 	  	
			}
			else
			{ 

				ContentValues values = new ContentValues(); 

				values.put(Contacts.PeopleColumns.NAME, name);
				// New contacts are saved unstarred.
				values.put(Contacts.PeopleColumns.STARRED, 0);
				Uri contactUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);

				if (contactUri!=null)
				{
					if (phones!=null && phones.length>0)
					{


						for(int i=0;i<phones.length;i++)
						{

							ContentValues phonevalues = new ContentValues(); 
							// Phones go under the new person's phones directory, which links each
							// row to the contact just created.
							Uri phoneUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);


							phonevalues.put(Contacts.PhonesColumns.NUMBER, phones[i][0]);


							int type = 0;
							try
							{
								// A type that is missing or not numeric falls back to typeOther,
								// as in the other save paths.
								type = Integer.parseInt(phones[i][1].trim());
							} catch (Throwable e)
							{
								type = typeOther;
							}
							phonevalues.put(Contacts.PhonesColumns.TYPE, type);

							contentResolver.insert(phoneUri, phonevalues);

							phonevalues.clear();					 
						}
					}


					if (sipUris!=null && sipUris.length>0)
					{

						for(int i=0;i<sipUris.length;i++)
						{

							new ContentValues();
							ContentValues sipvalues = new ContentValues(); 

							// SIP URIs go under the new person's contact-methods directory as IM
							// entries with the Jabber protocol, and each stored value gets the
							// "sip:" prefix.
							Uri sipuriUri = Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);

							sipvalues.put(Contacts.ContactMethods.KIND, Contacts.KIND_IM);
							sipvalues.put(Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
							sipvalues.putNull(Contacts.ContactMethodsColumns.LABEL);
							sipvalues.put(Contacts.ContactMethodsColumns.AUX_DATA, Contacts.ContactMethods.encodePredefinedImProtocol(Contacts.ContactMethods.PROTOCOL_JABBER));
							sipvalues.put(Contacts.ContactMethods.DATA, "sip:"+ sipUris[i][0]);

							contentResolver.insert(sipuriUri, sipvalues);

							sipvalues.clear();					 
						}
					}

				}
				else
				{

					return;		   
				}

			}		
		} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact InsertContactOldApi", e);}
	}


	/**
	 * Maps the type button's visible label back to a type code and returns it as a decimal string,
	 * for savePhone and the insert loops. Blank or unrecognised text gives typeOther. An exception
	 * gives "", which the callers' parseInt also turns into typeOther. Example, legacy path: a
	 * button showing the fax_work string returns "4".
	 */
	private String getPhoneType(Button typeButton)
	{
		try
		{
			String ret = "";
			// Matching is against the localized resource strings, so the button text must be
			// exactly one of the seven labels chooseType offers.
			String placeholder = typeButton.getText().toString().trim();
			
			if (placeholder==null || placeholder.length()<=0)
			{
				ret = Integer.toString(typeOther);
			}
			else
			{
				if (placeholder.equals(getResources().getString(R.string.home)))
				{
					ret = Integer.toString(typeHome);
				}
				else if (placeholder.equals(getResources().getString(R.string.mobile)))
				{
					ret = Integer.toString(typeMobile);
				}
				else if (placeholder.equals(getResources().getString(R.string.work)))
				{
					ret = Integer.toString(typeWork);
				}
				else if (placeholder.equals(getResources().getString(R.string.other)))
				{
					ret = Integer.toString(typeOther);
				}
				else if (placeholder.equals(getResources().getString(R.string.fax_home)))
				{
					ret = Integer.toString(typeFaxHome);
				}
				else if (placeholder.equals(getResources().getString(R.string.fax_work)))
				{
					ret = Integer.toString(typeFaxWork);
				}
				else if (placeholder.equals(getResources().getString(R.string.pager)))
				{
					ret = Integer.toString(typePager);
				}
				else
				{
					ret = Integer.toString(typeOther);
				}
				
				
			}
			
			return ret; 
			
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact GetPhoneType", e); return "";}
	}
	


	/**
	 * Collects the visible slots 0 to 9 in order, skipping blank ones, into rows of {number, type
	 * code string, id label text}. Hidden slots are skipped even if their field still has text,
	 * and blank visible slots leave no gap. Example: numbers in slots 0 and 3 with slot 1 visible
	 * but empty give two rows, slot 0 then slot 3. Returns null when nothing qualifies or on
	 * error.
	 */
	private String[][] getFormPhoneData()
	{
		// Three parallel lists are filled in lockstep, so index i in each one refers to the same
		// slot.
		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<String> types = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		
		try
		{
			
			if (phoneLayout0.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField0.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton0));
					ids.add(phoneIdLabel0.getText().toString());
				}
			}
			
			if (phoneLayout1.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField1.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton1));
					ids.add(phoneIdLabel1.getText().toString());
				}
			}

			if (phoneLayout2.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField2.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton2));
					ids.add(phoneIdLabel2.getText().toString());
				}
			}
			
			if (phoneLayout3.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField3.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton3));
					ids.add(phoneIdLabel3.getText().toString());
				}
			}
		
			
			if (phoneLayout4.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField4.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton4));
					ids.add(phoneIdLabel4.getText().toString());
				}
			}

			if (phoneLayout5.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField5.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton5));
					ids.add(phoneIdLabel5.getText().toString());
				}
			}
			
			if (phoneLayout6.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField6.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton6));
					ids.add(phoneIdLabel6.getText().toString());
				}
			}
		
			
			if (phoneLayout7.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField7.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton7));
					ids.add(phoneIdLabel7.getText().toString());
				}
			}
			
			if (phoneLayout8.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField8.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton8));
					ids.add(phoneIdLabel8.getText().toString());
				}
			}
		
			
			if (phoneLayout9.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = phoneField9.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					types.add(getPhoneType(phoneTypeButton9));
					ids.add(phoneIdLabel9.getText().toString());
				}
			}
			
			
			int size = numbers.size();
			if (size>0)
			{
				// Column 0 is the number, 1 the type code and 2 the id, the layout that
				// saveContact and insertContactOldApi index into.
				String[][] ret = new String[size][3];

				for(int i=0;i<size;i++)
				{
					ret[i][0]=numbers.get(i);
					ret[i][1]=types.get(i);
					ret[i][2]=ids.get(i);
				}

				return ret;
			}
			else
			{
				return null;
			}
			
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact GetFormPhoneData", e); return null;}
	}
	


	/**
	 * Works like getFormPhoneData for the five SIP slots, producing rows of {uri text, id label
	 * text}. It returns null when no visible slot has text or on error.
	 */
	private String[][] getFormSipuriData()
	{
		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();

		try
		{
			
			if (sipuriLayout0.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = sipuriField0.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					ids.add(sipuriIdLabel0.getText().toString());
				}
			}
			
			if (sipuriLayout1.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = sipuriField1.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					ids.add(sipuriIdLabel1.getText().toString());
				}
			}

			if (sipuriLayout2.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = sipuriField2.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					ids.add(sipuriIdLabel2.getText().toString());
				}
			}
			
			if (sipuriLayout3.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = sipuriField3.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					ids.add(sipuriIdLabel3.getText().toString());
				}
			}
		
			
			if (sipuriLayout4.getVisibility()==LinearLayout.VISIBLE)
			{
				String temp = sipuriField4.getText().toString().trim();
				if (temp!=null && temp.length()>0)
				{
					numbers.add(temp);
					ids.add(sipuriIdLabel4.getText().toString());
				}
			}
			
			
			
			int size = numbers.size();
			if (size>0)
			{
				String[][] ret = new String[size][2];

				for(int i=0;i<size;i++)
				{
					ret[i][0]=numbers.get(i);
					ret[i][1]=ids.get(i);
				}

				return ret;
			}
			else
			{
				return null;
			}
			
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact GetFormSipuriData", e); return null;}
	}
	
	
	
	/**
	 * Called by Back and the save menu item. For "add" it creates a whole new contact from the
	 * form; for "edit" it renames the stored contact and then applies each slot's pending flag.
	 * Each path ends with a toast and finish on success, or with the name alert when required
	 * input is missing, leaving the activity open.
	 */
	public final void saveContact()
	{	
		try
		{
			
			if (action.equals("add"))
			{
				try
				{
					String name = nameField.getText().toString();  
					if (name==null) name = "";   
					name = name.trim();		

					String[][] phoneData = getFormPhoneData();
					String[][] sipuriData = getFormSipuriData();
					
					// Adding requires at least one of a name, a phone number or a SIP URI.
					if ((name!=null && name.length()>0) || (phoneData!=null && phoneData.length>0) || (sipuriData!=null && sipuriData.length>0)) 
					{											

						
						// A blank name is replaced by the first phone number, or failing that the
						// first SIP URI, so a new contact always has a display name. Example: an
						// empty name and a phone row of 5551234 save a contact named 5551234.
						if (name==null || name.length()<=0)
						{
							if (phoneData!=null && phoneData.length>0)
							{
								name = phoneData[0][0];
							}
							else if (sipuriData!=null && sipuriData.length>0)
							{
								name = sipuriData[0][0];
							}
						}
						
						
						

						if (sdkVersion>=5) // version 2.0 and higher
						{
							try
							{
								ContentResolver contentResolver = getContentResolver();
								if (contentResolver==null)
								{
									AppHelper.getInstance().log(3, "ERROR, addeditcontact SaveNewContact cannot create ContentResolver");  
								}
								else
								{
									ContentValues values = new ContentValues();
									// A null account type and account name create the raw contact
									// without an account.
									values.put(rawContactsAccountType, (String) null);
									values.put(rawContactsAccountName, (String) null);
									Uri rawContactUri = contentResolver.insert(rawContactsUri, values);
									// parseId reads the new raw contact id from the returned URI.
									// The name row below is tied to the contact through this id.
									long rawContactId = ContentUris.parseId(rawContactUri);
									
									values.clear();
									values.put(dataRawContactIdColumn, rawContactId);
									values.put(dataMimetypeColumn, structuredNameMimetype);
									values.put(displayNameColumn, name);
									// The StructuredName row carries the display name and links to
									// the raw contact through dataRawContactIdColumn.
									contentResolver.insert(dataUri, values);

									
									
									// Phone and SIP rows go under the raw contact's data
									// directory, so they need no explicit raw contact id column.
									Uri phoneUri = Uri.withAppendedPath(rawContactUri, contactsDataDirectory);

									if (phoneData!=null && phoneData.length>0)
									{

										for(int i=0;i<phoneData.length;i++)
										{
											values.clear();
											// Phone rows use the Phone kind's item type, number
											// and type columns, which the static block stored in
											// the sip-prefixed fields.
											values.put(dataMimetypeColumn, sipMimetypeItem);
											values.put(sipNumberColumn, phoneData[i][0]);
											int type = 0;
											try
											{
												type = Integer.parseInt(phoneData[i][1].trim());
											} catch (Throwable e) { type = typeOther;}
											values.put(sipTypeColumn, type);  
											getContentResolver().insert(phoneUri, values);//data
										}
									}
									
									



									if (sipuriData!=null && sipuriData.length>0)
									{

										for(int i=0;i<sipuriData.length;i++)
										{

											values.clear();
											// SIP rows use the same IM shape that saveSipuri uses:
											// type other, Jabber protocol, and "sip:" plus the
											// form text.
											values.put(dataMimetypeColumn, imMimetypeItem);
											values.put(imTypeColumn, imTypeOther);
											values.put(imProtocolColumn, imProtocolJabber);
											values.put(imDataColumn, "sip:"+sipuriData[i][0]);
											
											getContentResolver().insert(phoneUri, values);//data
										}
									}						

									
									
								}

							} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact InsertContactNewApi", e);}
															
						} 
						else
						{
							insertContactOldApi(name, phoneData, sipuriData);						
						}
						
						// The toast and finish come after the inner try, so they also run after an
						// insert failure that was only logged.
						Toast.makeText(AddEditContact.this, getResources().getString(R.string.contact_saved), Toast.LENGTH_LONG).show();
						finish();
					}
					else
					{
						// With nothing to save, the alert asks for a name and the activity stays
						// open.
						showAlert(getResources().getString(R.string.name), getResources().getString(R.string.contact_name));					
					}
				} catch(Throwable e) {AppHelper.getInstance().logException(3, "addeditcontact SaveNewContact", e);}

			}
			else if (action.equals("edit"))
			{
				try
				{
					String name = nameField.getText().toString();  
					if (name==null) name = "";   
					name = name.trim();		


					ContentResolver contentResolver = getContentResolver(); 
					if (contentResolver==null)
					{
						AppHelper.getInstance().log(3, "ERROR, phoneservice GetContactSipUris cannot create ContentResolver");
					}
					else
					{	

						// Editing requires a non-empty name. With a blank name nothing is written,
						// including phone and SIP changes, and the name alert is shown instead.
						if (name!=null && name.length()>0) 
						{
							// The shared ContactDetails.displayName takes the new name before any
							// store write, so it holds the new name even if a later write fails.
							ContactDetails.displayName = name;

							if (sdkVersion>=5) // version 2.0 and higher
							{

								ContentValues values = new ContentValues();
								values.clear();
								values.put(displayNameColumn, name);
								// The name row is matched by its old display name, the contact id
								// and the structured name mimetype. Only this contact's name rows
								// equal to originalName get renamed, and if none match, nothing
								// changes.
								getContentResolver().update(dataUri, values, displayNameColumn + " = ? AND " + legacyPersonKey + " = ? AND " + dataMimetypeColumn + " = ?", new String[]{originalName, contactId, structuredNameMimetype});									
								
							}
							else
							{	
								ContentValues values = new ContentValues();
								values.put(Contacts.PeopleColumns.NAME, name);
								values.put(Contacts.PeopleColumns.STARRED, 0);
								Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(contactId));
								// The legacy rename targets People/contactId, also selects by _ID,
								// and sets STARRED to 0.
								contentResolver.update(contactUri, values, Contacts.People._ID + " = ?", new String[]{contactId});
							}								


							// All ten phone slots are visited whatever their visibility, and each
							// slot's flag label alone decides whether anything is written.
							// getPhoneType runs for every slot, including slots with no flag.
							savePhone(phoneFlagLabel0, phoneIdLabel0, phoneField0, getPhoneType(phoneTypeButton0));							
							savePhone(phoneFlagLabel1, phoneIdLabel1, phoneField1, getPhoneType(phoneTypeButton1));							
							savePhone(phoneFlagLabel2, phoneIdLabel2, phoneField2, getPhoneType(phoneTypeButton2));							
							savePhone(phoneFlagLabel3, phoneIdLabel3, phoneField3, getPhoneType(phoneTypeButton3));						
							savePhone(phoneFlagLabel4, phoneIdLabel4, phoneField4, getPhoneType(phoneTypeButton4));							
							savePhone(phoneFlagLabel5, phoneIdLabel5, phoneField5, getPhoneType(phoneTypeButton5));							
							savePhone(phoneFlagLabel6, phoneIdLabel6, phoneField6, getPhoneType(phoneTypeButton6));							
							savePhone(phoneFlagLabel7, phoneIdLabel7, phoneField7, getPhoneType(phoneTypeButton7));							
							savePhone(phoneFlagLabel8, phoneIdLabel8, phoneField8, getPhoneType(phoneTypeButton8));							
							savePhone(phoneFlagLabel9, phoneIdLabel9, phoneField9, getPhoneType(phoneTypeButton9));							

							
							// The five SIP slots follow the phones, again decided only by their
							// flag labels.
							saveSipuri(sipuriFlagLabel0, sipuriIdLabel0, sipuriField0);							
							saveSipuri(sipuriFlagLabel1, sipuriIdLabel1, sipuriField1);							
							saveSipuri(sipuriFlagLabel2, sipuriIdLabel2, sipuriField2);							
							saveSipuri(sipuriFlagLabel3, sipuriIdLabel3, sipuriField3);							
							saveSipuri(sipuriFlagLabel4, sipuriIdLabel4, sipuriField4);							

							
							
							Toast.makeText(AddEditContact.this, getResources().getString(R.string.contact_saved), Toast.LENGTH_LONG).show();
							finish();

						}
						else
						{
							showAlert(getResources().getString(R.string.name), getResources().getString(R.string.contact_name));	
						}						
					} 
				} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact SaveEditedContact", e);}			
			}
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact SaveContact", e);}
	}



	
	
	/**
	 * Called after a phone type was chosen. When editing, the stored phone rows are flagged
	 * "update", as a text edit does, so saveContact also writes a changed type. Rows flagged
	 * "insert" or "delete" keep their flag.
	 */
	public final void alertIfReadyToSave()
	{
		try
		{
			// Adding has no stored rows, so there is nothing to flag.
			if (!action.equals("edit")) return;
			TextView[] flagLabels = {phoneFlagLabel0, phoneFlagLabel1, phoneFlagLabel2, phoneFlagLabel3, phoneFlagLabel4, phoneFlagLabel5, phoneFlagLabel6, phoneFlagLabel7, phoneFlagLabel8, phoneFlagLabel9};
			TextView[] idLabels = {phoneIdLabel0, phoneIdLabel1, phoneIdLabel2, phoneIdLabel3, phoneIdLabel4, phoneIdLabel5, phoneIdLabel6, phoneIdLabel7, phoneIdLabel8, phoneIdLabel9};
			for (int i=0; i<flagLabels.length; i++)
			{
				String flag = flagLabels[i].getText().toString();
				// A non-empty id label marks a row loaded from the store. Example: a slot with id
				// 42 and an empty flag becomes "update", while one flagged "delete" keeps its
				// flag. Every phone slot is checked, not only the one whose type changed, and the
				// SIP slots are not touched.
				if (idLabels[i].getText().toString().length()>0 && !flag.equals("insert") && !flag.equals("delete"))
				{
					flagLabels[i].setText("update");
				}
			}
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact AlertIfReadyToSave", e);}
	}

	/**
	 * Opens a single-choice list of the seven type labels for one type button, with the button's
	 * current label preselected. The index chosen here must match the order of the values array: 0
	 * home, 1 mobile, 2 work, 3 other, 4 fax_home, 5 fax_work, 6 pager. Text matching none of them
	 * preselects index 0.
	 */
	public final void chooseType(Button typeButton)
	{
		try
		{
			AppHelper.getInstance().log(5, "EVENT, addeditcontact ChooseType onclick");

			String title = getResources().getString(R.string.contact_alert_title);
			CharSequence[] values = {getResources().getString(R.string.home), getResources().getString(R.string.mobile), getResources().getString(R.string.work), getResources().getString(R.string.other), getResources().getString(R.string.fax_home), getResources().getString(R.string.fax_work), getResources().getString(R.string.pager)};

			
			int checked = 0;
			String placeholder = typeButton.getText().toString().trim();
			
			if (placeholder.equals(getResources().getString(R.string.home)))
			{
				checked = 0;
			}
			else if (placeholder.equals(getResources().getString(R.string.mobile)))
			{
				checked = 1;
			}
			else if (placeholder.equals(getResources().getString(R.string.work)))
			{
				checked = 2;
			}
			else if (placeholder.equals(getResources().getString(R.string.other)))
			{
				checked = 3;
			}
			else if (placeholder.equals(getResources().getString(R.string.fax_home)))
			{
				checked = 4;
			}
			else if (placeholder.equals(getResources().getString(R.string.fax_work)))
			{
				checked = 5;
			}
			else if (placeholder.equals(getResources().getString(R.string.pager)))
			{
				checked = 6;
			}
			else
			{
				checked = 0;
			}
			

			
			AlertDialog.Builder builder = new  
			AlertDialog.Builder(this);

			builder.setSingleChoiceItems(values, checked, new PhoneTypeClickListener(this, typeButton));// listener applies the chosen type

			// The dialog is stored in the dialog field, replacing any earlier chooser.
			dialog = builder.create();
			dialog.setTitle(title);
			dialog.setIcon(R.drawable.dropdown);    
			dialog.show();
		} catch(Throwable e) {AppHelper.getInstance().logException(2, "addeditcontact ChooseType", e);}
	}




}
