/*
 * Touch handler for the 0 key. On release it types 0, unless spareFlagU is set, as
 * PlusLongClickListener does after typing "+"; then the release only clears the flag. With
 * useSpacerFocus the key shows its selected image while pressed.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key0TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key0TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    { 
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagU) phone.spareFlagU=false;
		    		else phone.putNumber("0");
		         }
		    	
		    	if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton0.setImageResource(R.drawable.btn_0_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton0.setImageResource(R.drawable.btn_0_txt);
		    	}
		    	
		        // Returning false lets the view go on handling the touch, so its long-click
		        // listeners can still fire.
		        return false;
		    }
		 
    }
