/*
 * Long-pressing key 3 sets spareFlagX, so the following release types nothing, and opens a
 * character picker offering defDEF.
 */
package com.dravetor.GUI;

import android.view.View;

final class Key3LongClickListener implements View.OnLongClickListener 
  {
final Phone phone;
	
	Key3LongClickListener(Phone phone) {
		this.phone = phone;
	}
	
    public boolean onLongClick(View v) {
    	phone.spareFlagX=true;
    	
    	phone.showCharacterPicker("defDEF");
      	      
        return true;
    }           
 }
