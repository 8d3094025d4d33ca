/*
 * Handler for messages sent to NewUserReg, such as the one posted by CreateUserHttpThread. It
 * reads the "action" string from the message bundle and finishes the activity only when that
 * string is "finishactivity". A null bundle is logged at level 3, a missing or different action
 * does nothing, and any exception is logged at level 2.
 */
package com.dravetor.GUI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

	final class NewUserRegHandler extends Handler {
		final NewUserReg newUserReg;
		
		NewUserRegHandler(final NewUserReg vNewUserReg) {
			newUserReg = vNewUserReg;
		}
		
        public void handleMessage(Message msg) {    
			try {
	        	Bundle bundle = msg.getData();
                    
	        	if (bundle==null) AppHelper.getInstance().log(3,"ERROR, newusereg threadHandler Bundle is NULL");
	        	else
                {                    	     		                 		                    	
	        		String action = bundle.getString("action");   
	        		if (action!=null)
	        		{ 
	        			// equals is called on action, which the null check above guarantees is not
	        			// null.
	        			if (action.equals("finishactivity"))
	        				newUserReg.finish();  
	        		}    	     	     			    
	        	}    	    
        	}
        	catch(Throwable e) {
				AppHelper.getInstance().logException(2,"newusereg threadHandler",e);
        	} 
		} 
     }
