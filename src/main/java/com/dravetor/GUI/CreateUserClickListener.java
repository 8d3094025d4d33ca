/*
 * Create button handler for the NewUserReg screen; it logs the click and then calls submitForm.
 */
package com.dravetor.GUI;

import android.view.View;

final class CreateUserClickListener implements View.OnClickListener {
	final NewUserReg newUserReg;
	
	CreateUserClickListener(NewUserReg vNewUserReg) { 
		newUserReg = vNewUserReg; 
	} 

	public void onClick(View v) {
		AppHelper.getInstance().log(5,"EVENT, newusereg onCreate create onclick");
		newUserReg.submitForm();
	}
}
