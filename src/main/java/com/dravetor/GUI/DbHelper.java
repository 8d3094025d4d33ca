/*
 * SQLiteOpenHelper for the named database file at schema version 8; onCreate only logs when given
 * no database and onUpgrade does nothing, so no tables are created or migrated here.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mizudroiddb";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade when an older file is opened.
     */
    private static final int DATABASE_VERSION = 8;

    DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    	try {
	       if(db == null)
		        {
		        	AppHelper.getInstance().log("ERROR, db not initialized on create", 1);
		        }
    	}
		catch(Throwable e){AppHelper.getInstance().log(2,"DbAdapter DatabaseHelper",e);}
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
 }
