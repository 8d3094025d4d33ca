/*
 * Cancel button handler for the NewUserReg screen; it finishes that activity first and then logs
 * the click.
 */
package com.dravetor.GUI;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
	final NewUserReg newUserReg;
	
	CancelClickListener2(NewUserReg vNewUserReg) { 
		newUserReg = vNewUserReg; 
	} 

	public void onClick(View v) {
		newUserReg.finish();
		
	    AppHelper.getInstance().log(5,"EVENT, newusereg onCreate cancel onclick");			    
	}   
}
