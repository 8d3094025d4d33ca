/*
 * Spinner selection handler that marks the chosen entry of AppHelper.didList as used with "1" and
 * every other entry with "0" through Phone.setDidUsed. For example, with three entries and
 * position 1 selected, the flags become 0, 1, 0.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.AdapterView;

    //Did listener
	final class PhoneItemSelectedListener implements AdapterView.OnItemSelectedListener {	
		final Phone phone;
		
		PhoneItemSelectedListener(Phone phone) {
			this.phone = phone;
		}
		
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// While didListBusy is false, a selection only sets the flag below, so the first
			// selection event leaves the stored flags unchanged.
			if (phone.didListBusy) {
				for (int i=0;i<AppHelper.didList.size();i++) {  
    		    	if (pos == i) {
    		        	Phone.setDidUsed(i,"1");   
    		        } else
    		        {
    		        	Phone.setDidUsed(i,"0"); 
    		        }  
    		    }
			}
    		phone.didListBusy = true;
		}

		public void onNothingSelected(AdapterView<?> arg0) {	    		    
		}
	}
