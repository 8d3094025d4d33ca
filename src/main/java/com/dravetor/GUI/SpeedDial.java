/*
 * Lists the speed-dial slots held in AppHelper.speedDialEntries and lets the user call or edit
 * them. Each entry is a list whose index 0 is the slot digit, 1 the number and 2 the name.
 * populateList turns these into digit, name and phone maps in dialItems, which SpeedDialRowAdapter
 * shows. Tapping a named slot starts the Call activity, while tapping an empty slot or a view
 * wired to EditSpeedDialOnClick opens a dialog whose save is handled by SpeedDialSaveListener.
 * onPause empties dialItems and onResume refills it, and the lifecycle methods keep
 * PhoneService.speedDialVisible and the static instance up to date.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.lanmelio.mizudroid.sipstack.SipSettings;

public class SpeedDial extends ListActivity
{
/**
 * Points at the most recently created screen; set in onCreate and reset to null in onDestroy.
 */
public static SpeedDial instance=null;

TextView emptyView=null;
/**
 * Row data for the adapter, one map per slot with keys digit, name and phone; populateList only
 * appends, so callers clear it first to avoid duplicate rows.
 */
final ArrayList <HashMap <String,String>> dialItems = new ArrayList<HashMap<String,String>>();


/**
 * Shows the add or edit dialog for one slot; the save button hands both fields and the slot
 * position to SpeedDialSaveListener.
 */
private void EditSpeedDialEntry(int position1)
{
    try
    {
        final int position=position1;
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        
  	    // Reads the slot's trimmed name and its number; an out-of-range position or any failure
  	    // here is caught below and logged, and no dialog appears.
  	    String speed_name=AppHelper.speedDialEntries.get(position).get(2).trim();
  	    String speed_number=AppHelper.speedDialEntries.get(position).get(1);

        // Every '#' in the message text becomes '#' plus the slot position, so position 3 yields
        // '#3'.
        String message = getResources().getString(R.string.kc_speed_dial_msg).replace("#", "#" + Integer.toString(position));
  	    
        final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.adialog_speed_dial, (ViewGroup) findViewById(R.id.root_layout));
        TextView msg = (TextView) textEntryView.findViewById(R.id.speed_dial_msg);
        final EditText speednameField = (EditText) textEntryView.findViewById(R.id.speed_dial_name);
        final EditText speednumberField = (EditText) textEntryView.findViewById(R.id.speed_dial_number);
        msg.setText(message);
    	
		String title="";
  	    // A non-empty trimmed name marks the slot as used: the dialog is titled for editing and
  	    // pre-filled; otherwise it is titled for adding and both fields start blank.
  	    if(speed_name!=null && speed_name.length()>0) 
  	    {	
  		    title=getResources().getString(R.string.kc_edit_speed_dial);
  			
  		    speednameField.setText(speed_name);
  	    	speednumberField.setText(speed_number);
  	    }
  	    else
  	    {    	
  		    title=getResources().getString(R.string.kc_add_speed_dial);
  	    }
      
  	    builder.setView(textEntryView);
  	    
  	    // Only a save button is added; since the dialog is cancelable, dismissing it any other way
  	    // saves nothing.
  	    builder.setPositiveButton(getResources().getString(R.string.kc_speed_dial_save), new SpeedDialSaveListener(this,speednameField,speednumberField,position));
  	  	AlertDialog spdialdialog  = builder.create();
  	    spdialdialog.setTitle(title);
  	    spdialdialog.setIcon(R.drawable.dropdown);
  	    spdialdialog.show();
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial EditSpeedDialEntry", ex);
    }	
} 

public void EditSpeedDialOnClick(View v) 
{ 
    try
    {
        final ListView lv=getListView();
        // The position is looked up from the clicked view's parent and is then used directly as an
        // index into AppHelper.speedDialEntries, so list rows must be in the same order as the
        // entries.
        int position = lv.getPositionForView((View) v.getParent());
    	    
    	EditSpeedDialEntry(position);
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial EditSpeedDialOnClick", ex);
    }	
} 

private void populateList()
{
	try
	{
    	// A null or empty entry list adds no rows and shows the not-available message instead;
    	// otherwise the status text is blanked. emptyView is assigned in onCreate, so this must
    	// not run before it.
    	if(AppHelper.speedDialEntries!=null && AppHelper.speedDialEntries.size()>0) 
    	{
    		emptyView.setText("");
  	  		for (int i=0; i< AppHelper.speedDialEntries.size(); i++) 
  	  		{
  	  			final HashMap<String, String> map = new HashMap<String, String>();
  	  			// The digit shown gets a '#' prefix: slot digit 5 is displayed as '#5'.
  	  			map.put("digit", "#"+(String)AppHelper.speedDialEntries.get(i).get(0));

  	  			String speed_name=(String)AppHelper.speedDialEntries.get(i).get(2);
  	  			// Unnamed slots show the add-new label, and a slot with no number gets no phone
  	  			// key at all.
  	  			if(speed_name!=null && speed_name.length()>0)
  	  			{
  	  				map.put("name", speed_name);
  	  			}
  	  			else
  	  			{
  	  				map.put("name", getResources().getString(R.string.kc_speed_addnew));
  	  			}
		
  	  			String speed_number=(String)AppHelper.speedDialEntries.get(i).get(1);
  	  			if(speed_number!=null && speed_number.length()>0)
  	  			{
  	  				map.put("phone", speed_number);
  	  			}

  	  			dialItems.add(map);
	  		}
    	}
    	else 
    	{	
    		emptyView.setText(getResources().getString(R.string.kc_speed_not_available));
    	}
	}
	catch(Throwable ex) 
	{ 
		AppHelper.getInstance().logError(2, "speeddial populateList", ex);
	}	
} 

public final void refreshList(int position)
{
	try
	{
	    // Unlike onResume, this clears dialItems itself before populateList, so it can be called
	    // at any time without duplicating rows; the adapter is created over dialItems before the
	    // clear and set again after the refill.
	    SpeedDialRowAdapter adapter = new SpeedDialRowAdapter(this,
	                        dialItems,
	                        new String[] { "digit", "name", "phone" },
	                        new int[] { R.id.digit,R.id.name, R.id.phone });
	    
	    dialItems.clear();

	    setListAdapter(adapter);        
		populateList();
	    setListAdapter(adapter);        
		registerForContextMenu(getListView());
	    ListView lv=getListView();
	    // The list scrolls only for positions above 3, landing one row earlier: position 7 selects
	    // row 6.
	    if(position>3)
	    {
	    	lv.setSelection(position-1);
	    }
	    lv.setTextFilterEnabled(false);
	}
	catch(Throwable ex) 
	{ 
		AppHelper.getInstance().logError(2, "speeddial list refresh", ex);
	}	
} 


@Override
public void onConfigurationChanged(Configuration newconfig)
{
    try
    {
    	super.onConfigurationChanged(newconfig);	
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial onConfigurationChanged", ex);
    }	
}

@Override
public void onCreate(Bundle savedInstanceState) 
{
    try
    {
    	super.onCreate(savedInstanceState);

        // Registration and context setup run before setContentView; instance is published only
        // after setup succeeds, so an earlier failure leaves it unchanged.
        AppHelper.getInstance();
        AppHelper.registerActivity(this);
        AppHelper.getInstance().initContext((Context) this);
    	setContentView(R.layout.speed_dial_list);
    	
    	AppHelper.setupActivity(this);
    	instance=this;
    	
    	// Must be found here, before onResume calls populateList, which writes to it.
    	emptyView = (TextView) findViewById(R.id.speed_dial_empty);
        
        LinearLayout layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
        AppHelper.getInstance().applyLayoutStyle(this, layoutEdit,0);
        
        LinearLayout layoutSpeedDial = (LinearLayout) findViewById(R.id.speeddial_layout_1);
        AppHelper.getInstance().applyLayoutStyle(this, layoutSpeedDial,0);
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial onCreate", ex);
    }

}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    // When hosted inside a parent activity, that parent builds the menu; standalone, returning
    // true still lets the empty menu be shown.
    if(getParent()!=null) return getParent().onCreateOptionsMenu(menu);
    return(true);	
}

@Override
protected void onDestroy()
{
    try
    {
    	super.onDestroy();

    	PhoneService.speedDialVisible=false;

        AppHelper.getInstance().log("EVENT, speeddial destroyed", 5);
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial onDestroy", ex);
    }

    // Reset outside the try so the static reference is dropped even if super.onDestroy or logging
    // throws.
    instance=null;	
}

@Override
protected void onListItemClick(ListView l, View v, int position, long id) 
{
    try
    {
    	super.onListItemClick(l, v, position, id);        

        AppHelper.getInstance().logMessage(4, "EVENT, speeddial onListItemClick");

        String name=(String) AppHelper.speedDialEntries.get(position).get(2);
    	// A slot with no name is treated as empty and opens the add dialog instead of dialing.
    	if(name==null || name.length()<= 0) 
        {
        	EditSpeedDialEntry(position);
        }
    	else 
    	{
            // Named slots start Call as an outgoing call, passing the number, the name and the
            // screen it came from.
            Intent myIntent = new Intent(this, Call.class);
            myIntent.putExtra("number", AppHelper.speedDialEntries.get(position).get(1));
            myIntent.putExtra("name", name);
            myIntent.putExtra("type", "outgoing");
        	myIntent.putExtra("kcinitiatedfrom", "speeddial");
        	startActivity(myIntent);
    	}
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(3, "speeddial onListItemClick", ex);
    }

} 

@Override
public boolean onMenuItemSelected(int featureId, MenuItem item)
{
	// Stays false if delegation throws, so the selection is reported as unhandled.
	boolean ret=false;
    try
    {
    	// Menu selections go to the parent activity when there is one, matching
    	// onCreateOptionsMenu.
    	if(getParent()!=null) 
    		ret=getParent().onMenuItemSelected(featureId, item);
    	else
    		ret=super.onMenuItemSelected(featureId, item);
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(3, "speeddial onMenuItemSelected", ex);
    }

    return ret;
}

@Override
protected void onPause()
{
    try
    {
    	super.onPause();
    
    	PhoneService.speedDialVisible=false;
    	
        AppHelper.getInstance().log("EVENT, speeddial paused", 5);
        
        // Swaps in an adapter over the emptied dialItems so the list shows no rows while paused;
        // because populateList only appends, this clearing is what keeps onResume from duplicating
        // every row.
        SpeedDialRowAdapter adapter = new SpeedDialRowAdapter(this,
                dialItems,
                new String[] { "digit", "name", "phone" },
                new int[] { R.id.digit,R.id.name, R.id.phone });
        dialItems.clear();
        
        setListAdapter(adapter);        

        AppHelper.getInstance().log("EVENT, speeddial destroyed", 5);
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial destroy", ex);
    }
}

@Override
protected void onRestart()
{
    try
    {
    	super.onRestart();

        PhoneService.speedDialVisible=true;
        AppHelper.getInstance().log("EVENT, speeddial restarted", 5);
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial onRestart", ex);
    }
}

@Override
protected void onResume()
{
    try
    {
    	super.onResume();

        PhoneService.speedDialVisible=true;
        
        AppHelper.getInstance().log("EVENT, speeddial resumed", 5);
        
    	try
    	{
    		PhoneService.speedDialVisible=true;
            AppHelper.getInstance().log("EVENT, speeddial created", 5);
    		
    	    // Unlike refreshList, dialItems is not cleared here; it relies on onPause having
    	    // emptied it, so populateList adds each slot once per resume.
    	    SpeedDialRowAdapter adapter = new SpeedDialRowAdapter(this,dialItems,new String[] { "digit", "name", "phone" },new int[] { R.id.digit,R.id.name, R.id.phone });
    	    
    		populateList();
    	    setListAdapter(adapter);        
    		registerForContextMenu(getListView());
    	    ListView lv=getListView();
    	    lv.setTextFilterEnabled(false);
    	}
    	catch(Throwable ex2) 
    	{ 
    		AppHelper.getInstance().logError(2, "speeddial CreateSpeedDialList", ex2);
    	}

    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial resume", ex);
    }
}

@Override
protected void onStop()
{
    try
    {
    	super.onStop();

    	PhoneService.speedDialVisible=true;

        AppHelper.getInstance().log("EVENT, speeddial stopped", 5);
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(2, "speeddial stop", ex);
    }
}

@Override
public void onUserInteraction() 
{
    try
    {
	    // Stamps the time of each touch, key or trackball event on this screen into
	    // PhoneService.lastUserInteraction.
	    PhoneService.lastUserInteraction=SipSettings.now();
    }
    catch(Throwable ex) 
    { 
    	AppHelper.getInstance().logError(3, "speeddial onUserInteraction", ex);
    }
}

}
