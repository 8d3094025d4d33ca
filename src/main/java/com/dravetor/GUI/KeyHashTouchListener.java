/*
 * Touch handler for the # key. On release it types #, unless spareFlagF is set; in that case the
 * release only clears the flag and types nothing.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class KeyHashTouchListener implements View.OnTouchListener
   {           
	final Phone phone;
	
	KeyHashTouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagF) phone.spareFlagF=false;
		    		else phone.putNumber("#");
		         }
		    	
		        // With useSpacerFocus the key image switches to its selected version on press and
		        // back on release.
		        if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.hashButton.setImageResource(R.drawable.btn_diez_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.hashButton.setImageResource(R.drawable.btn_diez_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so the view's own click
		        // handling still runs.
		        return false;
		    }		 
    }
