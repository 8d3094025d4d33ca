/*
 * Touch handler for the 6 key. On release it types 6, unless Key6LongClickListener has set
 * spareFlagA; then the release only clears that flag.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key6TouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	Key6TouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagA) phone.spareFlagA=false;
		    		else phone.putNumber("6");
		         }
		    	
		    	// With useSpacerFocus the key image switches to its selected version on press and
		    	// back on release.
		    	if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.digitButton6.setImageResource(R.drawable.btn_6_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.digitButton6.setImageResource(R.drawable.btn_6_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so long clicks still fire.
		        return false;
		    }
		 
    }
