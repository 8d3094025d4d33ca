/*
 * Long-pressing key 6 sets spareFlagA, so the following release types nothing, and opens a
 * character picker offering mnoMNO.
 */
package com.dravetor.GUI;

import android.view.View;

final class Key6LongClickListener implements View.OnLongClickListener 
  {
final Phone phone;
	
	Key6LongClickListener(Phone phone) {
		this.phone = phone;
	}
	
    public boolean onLongClick(View v) {
    	phone.spareFlagA=true;
    	
    	phone.showCharacterPicker("mnoMNO");
    	
        return true;
    }          
 }
