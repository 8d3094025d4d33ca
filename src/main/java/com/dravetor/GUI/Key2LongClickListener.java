/*
 * Long-pressing key 2 sets spareFlagW, so the following release types nothing, and opens a
 * character picker offering abcABC.
 */
package com.dravetor.GUI;

import android.view.View;

final class Key2LongClickListener implements View.OnLongClickListener 
  {
final Phone phone;
	
	Key2LongClickListener(Phone phone) {
		this.phone = phone;
	}
	
    public boolean onLongClick(View v) {
    	phone.spareFlagW=true;
    	
    	phone.showCharacterPicker("abcABC"); 	
      	      
        return true;
    }           
 }
