/*
 * Wraps an SQLite database opened through DbHelper. The constructor creates the helper, open()
 * gets a writable database from it, querySettings reads distinct name/value rows from the settings
 * table, and close() closes the helper. open() must be called first; until then querySettings
 * returns null.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DbAdapter {

	private Context context = null;
    private DbHelper helper = null;
    private SQLiteDatabase database = null;

    public DbAdapter(final Context context)
    {
    	try {
	    	if(context == null)
	    	{
	    		AppHelper.getInstance().log(3,"ERROR, no context for DbAdapter");
	    	}
	    	else this.context = context;
	    	
	    	helper = new DbHelper(this.context);
	    	
	    	if(helper == null)
	    	{    		
	    		AppHelper.getInstance().log(3,"ERROR, cannot create DBHelper");
	    	}		
    	}
    	catch(Throwable e){AppHelper.getInstance().log(2,"DbAdapter.ctor",e);}
    }

    public final Cursor querySettings(final String list)
    {
        Cursor cursor = null;
    	try {
	        if (database==null) return null;

	        // list is placed as is inside the IN clause, so it must already be a comma-separated
	        // list of quoted names, e.g. "'a','b'".
	        cursor = database.query(true, "settings", new String[] {"name","value"}, "name IN  ("+list+")", null, null, null, null, null);
	    	if(cursor == null) return cursor;
	        // The cursor is returned already on its first row; the caller owns it and must close
	        // it.
	        cursor.moveToFirst();
    	}
		catch(Throwable e){AppHelper.getInstance().log(2,"DbAdapter GetDbFieldsForSettUpgrade",e);}
    	
    	return cursor;
    }

    public final DbAdapter open() {
        try {
		    database = helper.getWritableDatabase();
		    if(database == null)
		    {
		    	AppHelper.getInstance().log("ERROR, cannot init db", 1);
		    }
	    }
	     catch(Throwable e) {AppHelper.getInstance().log(1,"DbAdapter open",e);}
      // Returns this even when opening fails, so calls can be chained; a failed open shows up as
      // querySettings returning null.
      return this;
    }

    public final void close() {
    	try {if (helper != null) helper.close();} catch (Throwable e) {}
    }

}
