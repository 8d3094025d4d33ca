/*
 * Long-pressing key 1 sets spareFlagV, so Key1TouchListener skips the digit on release, and then
 * calls the Phone's onVoicemailClick.
 */
package com.dravetor.GUI;

import android.view.View;

final class Key1LongClickListener implements View.OnLongClickListener 
  {
	final Phone phone;
	
	Key1LongClickListener(Phone phone) {
		this.phone = phone;
	}
	
    public boolean onLongClick(View v) {
    	phone.spareFlagV=true;  	
    	phone.onVoicemailClick();     	        	
         return true;
    }           
    
    
 }
