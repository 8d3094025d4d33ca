/*
 * Lists the entries of PhoneService.callLog as rows of a CallLogAdapter. populateList turns each
 * entry into a row map in callLogRows, and that list index must keep matching the callLog index
 * that click handlers use. createCallLogList and refreshList attach the adapter and fill the rows.
 * onPause empties the rows, and onResume shows a loading status and posts CallLogRefreshRunnable
 * 110 ms later. A row tap opens CallLogDetails, showItemOptions offers contact and delete actions,
 * and RecClickHandle plays a stored recording through the SIP stack.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.lanmelio.mizudroid.sipstack.SipSettings;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;

/**
 * Tab page that lists PhoneService.callLog. Each entry is a List holding name, number, date,
 * type, duration and recording file, in index order 0 to 5.
 */
public class CallLogList extends ListActivity
{
  public static CallLogList instance = null;

  /**
   * Found in onCreate; populateList writes the empty-log message into it, or blank text when
   * entries exist.
   */
  TextView emptyView = null;

  /**
   * Icon of the recording button pressed most recently; RecClickHandle switches it to the pressed
   * image.
   */
  public ImageView recordIcon = null;

  /**
   * Row maps for the adapter. List position i matches PhoneService.callLog index i, which click
   * handlers rely on.
   */
  final ArrayList callLogRows = new ArrayList();
  
  /**
   * Created on the first recording click, on the thread that handles that click.
   */
  private Handler uiHandler = null;
  /**
   * Built with this activity and posted through uiHandler after each recording click.
   */
  private Runnable refreshTask = new ResetCallIconRunnable(this);

  /**
   * Appends one row map for each callLog entry and never removes rows, so callers must clear
   * callLogRows first or rows will be duplicated.
   */
  private void populateList() 
  {
    try
    {
      if(PhoneService.callLog.size()<=0) 
      {
        emptyView.setText(getResources().getString(R.string.no_call_log));
      }
      else emptyView.setText("");

      for (int i = 0; i < PhoneService.callLog.size();i++)
      {
        HashMap contactHash = new HashMap();
        String type = (String)((List)PhoneService.callLog.get(i)).get(3);
        String duration = (String)((List)PhoneService.callLog.get(i)).get(4);
        String recordFilename = (String)((List)PhoneService.callLog.get(i)).get(5);
        String dname = (String)((List)PhoneService.callLog.get(i)).get(0);
        String number = (String)((List)PhoneService.callLog.get(i)).get(1);
        String date = (String)((List)PhoneService.callLog.get(i)).get(2);
        // Missing fields get defaults. Duration and date become "0" so the parsing below still
        // succeeds.
        if(type == null) type = "";
        if(duration == null) duration = "0";
        if(recordFilename == null) recordFilename = "";
        if(dname == null) dname = "";
        if(number == null) number = "";
        if(date == null) date = "0";
        
        // Any code other than "0" or "1", unknown ones included, shows the missed-call icon.
        if (type.equals("0")) contactHash.put("call_type", R.drawable.icon_call_outgoing);
        else if (type.equals("1")) contactHash.put("call_type", R.drawable.icon_call_incoming);
        else if (type.equals("2")) contactHash.put("call_type", R.drawable.icon_call_missed);
        else if (type.equals("3")) contactHash.put("call_type", R.drawable.icon_call_missed);
        else contactHash.put("call_type", R.drawable.icon_call_missed);
        
        int dur = 0;
        if(duration.length()>0) 
        {
          // Colons are removed before parsing. "01:23" becomes 123 and counts as a call with a
          // duration, "00:00" becomes 0, and text that cannot be parsed also becomes 0.
          try { dur = Integer.parseInt(duration.replace(":", "")); } catch (Throwable e) { dur = 0; }
        }
        
        // The recording icon needs both a nonzero duration and a file name; otherwise a spacer
        // fills the slot.
        if(dur>0 && recordFilename.length()>0) contactHash.put("recording", R.drawable.btn_callrec);
        else contactHash.put("recording", R.drawable.spacer);
        
        if (duration.length()>0) contactHash.put("duration",  getResources().getString(R.string.call_duration)+ " " + duration);
        else contactHash.put("duration", "");
        contactHash.put("name", dname);
        contactHash.put("number", number);
        // The date is trimmed and parsed as a long. A non-numeric date throws, and the outer catch
        // then ends the loop, keeping only the rows added so far.
        contactHash.put("date", "" + AppHelper.formatDate(Long.parseLong(date.trim())));
        callLogRows.add(contactHash);
      }
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist populateList", e); } 
  }

  public void RecClickHandle(View v) 
  {
    try
    { 
      AppHelper.getInstance().logMessage(5, "EVENT, calloglist RecClickHandle onclick");
      // The position is taken from the parent row view. It assumes the list order still matches
      // PhoneService.callLog.
      int position = getListView().getPositionForView((View) v.getParent());
      // Assumes the parent is a LinearLayout whose first child is the record ImageView.
      recordIcon =  (ImageView)((LinearLayout)v.getParent()).getChildAt(0);
      recordIcon.setImageResource(R.drawable.btn_callrec_pressed);

      //schedule the record icon refresh
      try {
        if(uiHandler==null) uiHandler = new Handler();
        // Removing the pending task first means quick repeated clicks leave only one run
        // scheduled, 100 ms after the last click.
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.postDelayed(refreshTask, 100);
      } 
      catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist StartUiTimer2", e); } 

      String recordFile = (String)((List)PhoneService.callLog.get(position)).get(5);
      // Playback happens only when the entry has a file and both the service's sipStack and its
      // stack exist; otherwise only the icon changes.
      if(recordFile!=null && recordFile.length()>0)
      {
        if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null)
        {
          SipStackWrapper sipStackWrapper = PhoneService.instance.sipStack;
          if(sipStackWrapper.stack!=null)
          {
            sipStackWrapper.stack.playFile(recordFile);
          }
        }
      }
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist RecClickHandle", e); } 
  }
  
  final public void createCallLogList()
  {
    try
    {
      // Marks the list as active before the service refresh, so refreshStatus already sees the
      // flag.
      PhoneService.callLogListActive = true;

      if(PhoneService.serviceRunning && PhoneService.instance!=null)
      {
        PhoneService.instance.refreshStatus();
      }

      AppHelper.getInstance().log("EVENT, calloglist created", 5);
        
      // The key array and the view-id array pair by position: call_type, name, number and date map
      // to their views, recording maps to callrec and duration maps to duration.
      CallLogAdapter adapter = new CallLogAdapter( this, callLogRows, R.layout.call_log_row, new String[] { "call_type" , "name", "number", "date", "recording","duration" }, new int[] {R.id.call_type, R.id.name, R.id.number, R.id.date,R.id.callrec,R.id.duration });
      
      populateList();
      
      ListView list = getListView();  
      setListAdapter(adapter);
      registerForContextMenu(getListView());

      list.setTextFilterEnabled(false);
      list.setOnItemLongClickListener(new CallLogLongClickListener(this));
    }
    catch (Throwable e) 
    {
      AppHelper.getInstance().logError(2, "calloglist CreateCallLogList", e);
    }
  }

  public final void showItemOptions(int position)
  {
    try
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle((String)((List)PhoneService.callLog.get(position)).get(0));
      CharSequence[] menuelements = new CharSequence[2];
      String number = (String)((List)PhoneService.callLog.get(position)).get(1);
      // A number with a contact name offers editing the contact, any other saving it. The position
      // is passed to the listener so it can act on the right entry.
      boolean editContact = Call.getContactNameFromNumber(number,false).length()>0;
      if(editContact) menuelements[0] = getResources().getString(R.string.calllog_edit_ct).trim();
      else menuelements[0] = getResources().getString(R.string.calllog_save_to_ct).trim();
      menuelements[1] = getResources().getString(R.string.calllog_delete).trim();
      builder.setItems(menuelements, new ListItemOptionsListener(this,menuelements,this,number,position));
      AlertDialog alert = builder.create();
      alert.show(); 
    }
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist ListItemOptionsMenu", e); } 
  }
  
  /**
   * Only shows the confirmation dialog; the OK and Cancel listeners receive this activity and do
   * the actual work.
   */
  public final void clearCallLog()
  {
    try 
    {
      
      String title =  getResources().getString(R.string.call_log_clear);
      String message =  getResources().getString(R.string.call_log_clear_msg);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setCancelable(true);
      builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ClearCallLogOkListener(this));
      builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new ClearCallLogCancelListener(this));
      AlertDialog alert = builder.create();
      alert.setTitle(title);
      alert.setIcon(R.drawable.icon_warning);
      alert.show(); 
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist ClearCallLog", e); } 
  }
  
  /**
   * Rebuilds the rows from PhoneService.callLog.
   */
  public final void refreshList()
  {
    try
    {
      CallLogAdapter adapter = new CallLogAdapter( this, callLogRows, R.layout.call_log_row, new String[] { "call_type" , "name", "number", "date", "recording","duration" }, new int[] {R.id.call_type, R.id.name, R.id.number, R.id.date,R.id.callrec,R.id.duration });
      // Rows must be cleared before populateList because it only appends.
      callLogRows.clear();
      setListAdapter(adapter);
      populateList();
      // Set again after the rows are filled, so the list view shows the new rows.
      setListAdapter(adapter);
      
      // Repeats the context-menu and filter setup from createCallLogList for the newly set
      // adapter.
      registerForContextMenu(getListView());
      getListView().setTextFilterEnabled(false);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist list refresh", e); } 
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) 
  {
    try
    {
      super.onConfigurationChanged(newConfig);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist onConfigurationChanged", e); } 
  }

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    try
    {
      super.onCreate(savedInstanceState);

      instance=this;

      AppHelper.getInstance().init(this);
      AppHelper.getInstance().initContext(this);
      
      setContentView(R.layout.call_log_list);
      AppHelper.getInstance().applyListSettings(this);

      AppHelper.initWindow(this);

      // emptyView is null until this line runs, so populateList called earlier would throw and
      // log.
      emptyView = (TextView)findViewById(R.id.call_log_empty);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist onCreate", e); } 
  }
  
  //the options menu is handled by the parent tab activity
  @Override
  public boolean onCreateOptionsMenu(Menu menu) 
  {
    // Without a parent tab activity this returns true with an empty menu.
    if (getParent() != null) return getParent().onCreateOptionsMenu(menu);
    else return true;
  }
  
  @Override
  protected void onDestroy() 
  {
    try
    {
      super.onDestroy();
      PhoneService.callLogListActive=false;
      AppHelper.getInstance().log("EVENT, calloglist destroyed", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist onDestroy", e); } 

    instance = null;
  }
 
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    try
    {
      // Only the first back event counts; key repeats skip this branch.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
      {
        boolean doublePush = false;
        // With backButtonExit set to 1, back sets the exit request, finishes and consumes the key.
        // Any other value hands the key to the tab host and then to the default handling.
        if(SipSettings.backButtonExit == 1) doublePush = true;
        if(doublePush)
        {
          AppHelper.getInstance().logMessage(5, "EVENT, calloglist back button exit");
          PhoneService.exitRequested=true;
          finish();
          return true;
        }
        else
        {
          AppHelper.getInstance().logMessage(5, "EVENT, calloglist onKeyDown KEYCODE_BACK");
          if(TabWidget.instance!=null) AppHelper.getInstance().handleBackKey(TabWidget.instance, true);
        }
      }
      
      return super.onKeyDown(keyCode, event);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist onKeyDown", e); } 
    // Reached only when an exception was caught, and it reports the key as unhandled.
    return false;
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) 
  {
    try
    {
      super.onListItemClick(l, v, position, id);
      AppHelper.getInstance().logMessage(4, "EVENT, calloglist onListItemClick");
      
      Intent intent = new Intent(this, CallLogDetails.class);
      // The position indexes PhoneService.callLog directly, and only the first four fields (name,
      // number, date, type) are passed on.
      intent.putExtra("name", (String)((List)PhoneService.callLog.get(position)).get(0));
      intent.putExtra("number", (String)((List)PhoneService.callLog.get(position)).get(1));
      intent.putExtra("date", (String)((List)PhoneService.callLog.get(position)).get(2));
      intent.putExtra("type", (String)((List)PhoneService.callLog.get(position)).get(3));
      CallLogList.this.startActivity(intent);
    }
    catch (Throwable e) { AppHelper.getInstance().logError(3, "calloglist onListItemClick", e); } 
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item ) 
  { 
    try
    {
      // Menu selection goes to the parent tab activity when there is one.
      if (getParent() != null) return getParent().onMenuItemSelected(featureId, item);
      else return super.onMenuItemSelected(featureId, item);
    } 
    catch (Throwable e) 
    {
      AppHelper.getInstance().logError(3, "calloglist onMenuItemSelected", e);
    }
    
    return false;
  }
  
  @Override
  protected void onPause() 
  {
    try
    {
      super.onPause();
      PhoneService.callLogListActive=true;
      AppHelper.getInstance().log("EVENT, calloglist paused", 5);

      PhoneService.callLogListActive=false;
      
      // Sets an adapter over the emptied rows, so the list holds no rows while paused until the
      // refresh posted from onResume fills it again.
      CallLogAdapter adapter = new CallLogAdapter( this, callLogRows, R.layout.contacts_row, new String[] { "call_type" , "name", "number", "date", "recording","duration" }, new int[] {R.id.call_type, R.id.name, R.id.number, R.id.date,R.id.callrec,R.id.duration });
      callLogRows.clear();
      setListAdapter(adapter);
      
      AppHelper.getInstance().log("EVENT, calloglist destroyed", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist destroy", e); } 
  }
  
  @Override
  protected void onRestart() 
  {
    try
    {
      super.onRestart();
      PhoneService.callLogListActive=true;
      AppHelper.getInstance().log("EVENT, calloglist restarted", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist onRestart", e); } 
  }
  
  @Override
  protected void onResume() 
  {
    try
    {
      super.onResume();
      PhoneService.callLogListActive=true;
      AppHelper.getInstance().log("EVENT, calloglist resumed", 5);
      
      // The current status text and type are saved before the loading message replaces them, and
      // are then handed to the runnable.
      String oldStatus=TabWidget.statusMessage;
      String oldStatusType = TabWidget.statusType;

      if(TabWidget.instance!=null) TabWidget.instance.displayStatus(getResources().getString(R.string.loading_callhistory),"EVENT");
      
      // Posted on a new Handler for the current thread, so the refresh runs 110 ms later on that
      // thread.
      new Handler().postDelayed(new CallLogRefreshRunnable(this,oldStatus,oldStatusType),110);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist resume", e); } 
  }
  
  @Override
  protected void onStop() 
  {
    try
    {
      super.onStop();
      PhoneService.callLogListActive=true;
      AppHelper.getInstance().log("EVENT, calloglist stopped", 5);
    } 
    catch (Throwable e) { AppHelper.getInstance().logError(2, "calloglist stop", e); } 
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
    catch (Throwable e) { AppHelper.getInstance().logError(3, "calloglist onUserInteraction", e); } 
  }
  
}
