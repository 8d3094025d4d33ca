/*
 * Touch handler for the 5 key. On release it types 5, unless Key5LongClickListener has set
 * spareFlagZ; then the release only clears that flag.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key5TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key5TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagZ) phone.spareFlagZ=false;
		    		else phone.putNumber("5");
		         }
		    	
		        // With useSpacerFocus the key image switches to its selected version on press and
		        // back on release.
		        if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton5.setImageResource(R.drawable.btn_5_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton5.setImageResource(R.drawable.btn_5_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so the long-click listener
		        // can still fire.
		        return false;
		    }
		 
    }
