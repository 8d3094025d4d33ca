/*
 * Touch handler for the 1 key. On release it types 1, unless a long press through
 * Key1LongClickListener has set spareFlagV; then the release only clears the flag.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key1TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key1TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {    
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagV) phone.spareFlagV=false;
		    		else phone.putNumber("1");
		         }
		    
		        // With useSpacerFocus the key image switches to its selected version on press and
		        // back on release.
		        if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton1.setImageResource(R.drawable.btn_1_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton1.setImageResource(R.drawable.btn_1_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, which lets the long-click
		        // listener fire.
		        return false;
		    }
		 
    }
