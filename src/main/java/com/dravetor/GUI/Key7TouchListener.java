/*
 * Touch handler for the 7 key. On release it types 7, unless spareFlagB is set; in that case the
 * release only clears the flag and types nothing.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key7TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key7TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagB) phone.spareFlagB=false;
		    		else phone.putNumber("7");
		         }
		    	
		        // With useSpacerFocus the key image switches to its selected version on press and
		        // back on release.
		        if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton7.setImageResource(R.drawable.btn_7_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton7.setImageResource(R.drawable.btn_7_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so the view's own click
		        // handling still runs.
		        return false;
		    }
		 
    }
