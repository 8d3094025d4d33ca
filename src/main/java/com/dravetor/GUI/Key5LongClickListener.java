/*
 * Long-pressing key 5 sets spareFlagZ, so the following release types nothing, and opens a
 * character picker offering jklJKL.
 */
package com.dravetor.GUI;

import android.view.View;

final class Key5LongClickListener implements View.OnLongClickListener 
  {
final Phone phone;
	
	Key5LongClickListener(Phone phone) {
		this.phone = phone;
	}
	
    public boolean onLongClick(View v) {
    	phone.spareFlagZ=true;
    	
    	phone.showCharacterPicker("jklJKL");
    	
        return true;
    }          
 }
