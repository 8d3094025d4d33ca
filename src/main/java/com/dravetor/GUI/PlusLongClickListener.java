/*
 * Long-pressing types a plus sign and sets spareFlagU, so Key0TouchListener skips typing 0 on the
 * following release.
 */
package com.dravetor.GUI;

import android.view.View;

final class PlusLongClickListener implements View.OnLongClickListener
  {
	final Phone phone;
	
	PlusLongClickListener(Phone phone) {
		this.phone = phone;
	}
	
    public boolean onLongClick(View v) {
    	phone.spareFlagU=true;
    	phone.putNumber("+");
         return true;
    }           
 }
