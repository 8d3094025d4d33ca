/*
 * Touch handler for the * key. On release it types *, unless spareFlagE is set; in that case the
 * release only clears the flag and types nothing.
 */
package com.dravetor.GUI;

import android.view.MotionEvent;
import android.view.View;

final class KeyStarTouchListener implements View.OnTouchListener
   {
	final Phone phone;
	
	KeyStarTouchListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onTouch(View arg0, MotionEvent arg1)
		    {
		    	if (arg1.getAction() == MotionEvent.ACTION_UP)
		         {
		    		if (phone.spareFlagE) phone.spareFlagE=false;
		    		else phone.putNumber("*");
		         }
		    	
		        // With useSpacerFocus the key image switches to its selected version on press and
		        // back on release.
		        if (phone.useSpacerFocus) {                   
		    		if (arg1.getAction() == MotionEvent.ACTION_DOWN) phone.starButton.setImageResource(R.drawable.btn_ast_txt_selected);
		    	    if (arg1.getAction() == MotionEvent.ACTION_UP) phone.starButton.setImageResource(R.drawable.btn_ast_txt);
		    	}
		    	
		        // Returning false keeps the view handling the touch, so the view's own click
		        // handling still runs.
		        return false;
		    }
		 
    }
