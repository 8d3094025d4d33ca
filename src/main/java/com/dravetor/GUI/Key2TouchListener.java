/*
 * Touch handler for the 2 key. On release it types 2, unless Key2LongClickListener has set
 * spareFlagW; then the release only clears that flag.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key2TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key2TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagW) phone.spareFlagW=false;
		    		else phone.putNumber("2");
		         }
		    	
		        // With useSpacerFocus the key image switches to its selected version on press and
		        // back on release.
		        if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton2.setImageResource(R.drawable.btn_2_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton2.setImageResource(R.drawable.btn_2_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so the long-click listener
		        // can still fire.
		        return false;
		    }
		 
    }
