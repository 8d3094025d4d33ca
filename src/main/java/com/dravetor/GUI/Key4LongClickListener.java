/*
 * Long-pressing key 4 sets spareFlagY, so the following release types nothing, and opens a
 * character picker offering ghiGHI.
 */
package com.dravetor.GUI;

import android.view.View;

final class Key4LongClickListener implements View.OnLongClickListener 
  {
final Phone phone;
	
	Key4LongClickListener(Phone phone) {
		this.phone = phone;
	}
	
    public boolean onLongClick(View v) {
    	phone.spareFlagY=true;
    	
    	phone.showCharacterPicker("ghiGHI");
    	
        return true;
    }          
 }
