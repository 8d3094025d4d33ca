/*
 * Touch handler for the 4 key. On release it types 4, unless Key4LongClickListener has set
 * spareFlagY; then the release only clears that flag.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key4TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key4TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagY) phone.spareFlagY=false;
		    		else phone.putNumber("4");
		         }
		    	
		    	// With useSpacerFocus the key image switches to its selected version on press and
		    	// back on release.
		    	if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton4.setImageResource(R.drawable.btn_4_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton4.setImageResource(R.drawable.btn_4_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so long clicks still fire.
		        return false;
		    }
		 
    }
