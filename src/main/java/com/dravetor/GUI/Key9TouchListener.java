/*
 * Touch handler for the 9 key. On release it types 9, unless spareFlagD is set; in that case the
 * release only clears the flag and types nothing.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key9TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key9TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagD) phone.spareFlagD=false;
		    		else phone.putNumber("9");
		         }
		    	
		        // With useSpacerFocus the key image switches to its selected version on press and
		        // back on release.
		        if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton9.setImageResource(R.drawable.btn_9_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton9.setImageResource(R.drawable.btn_9_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so the view's own click
		        // handling still runs.
		        return false;
		    }
		 
    }
