/*
 * Touch handler for the 3 key. On release it types 3, unless Key3LongClickListener has set
 * spareFlagX; then the release only clears that flag.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key3TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key3TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagX) phone.spareFlagX=false;
		    		else phone.putNumber("3");
		         }
		    	
		         // With useSpacerFocus the key image switches to its selected version on press and
		         // back on release.
		         if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton3.setImageResource(R.drawable.btn_3_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton3.setImageResource(R.drawable.btn_3_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so the long-click listener
		        // can still fire.
		        return false;
		    }
		 
    }
