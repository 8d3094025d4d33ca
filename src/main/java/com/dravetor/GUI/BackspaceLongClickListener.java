/*
 * Long-pressing backspace vibrates the device for 50 ms and clears the whole typed number on the
 * Phone screen.
 */
package com.dravetor.GUI;

import android.view.View;

final class BackspaceLongClickListener implements View.OnLongClickListener {

	final Phone phone;
	
	BackspaceLongClickListener(Phone phone) {
		this.phone = phone;
	}
	
	public boolean onLongClick(View v)
    {  
			phone.vibrator.vibrate(50L);
			phone.numberInput.setText("");  
            	
            return true;
    }
}
