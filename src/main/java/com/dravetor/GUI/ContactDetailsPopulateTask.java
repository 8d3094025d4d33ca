/*
 * Loads a contact's phone numbers, SIP numbers and favorite flag in the background into
 * ContactDetails static fields, but only when ContactDetails.callingClass is null or empty. Back
 * on the UI thread, it asks ContactDetails to show the data, reveals the favorite button, lights
 * the star for a favorite and shows the blocked icon when AppHelper reports the contact as
 * blocked. The details field must be set before execute, or onPostExecute shows nothing.
 */
package com.dravetor.GUI;

import android.os.AsyncTask;
import android.view.View;

final class ContactDetailsPopulateTask extends AsyncTask {

	ContactDetails details = null;
	
	final private String populateData()
	{
		try {
			// Checked before each lookup so a cancelled task stops early and returns null, which
			// onPostExecute treats as nothing to show.
			if (this.isCancelled()) return null;
						
			if (ContactDetails.callingClass==null || ContactDetails.callingClass.length()<=0) {
				ContactDetails.phoneNumbers = AppHelper.getPhoneNumbers(ContactDetails.contactId);
				
				if (this.isCancelled()) return null;
				ContactDetails.sipNumbers = AppHelper.getSipNumbers(ContactDetails.contactId);
				
				if (this.isCancelled()) return null;
				ContactDetails.loaded = AppHelper.getInstance().isFavorite(ContactDetails.contactId);
			}
		}
		catch(Throwable e){AppHelper.getInstance().log(2,"contactdetails PopulateData doInBackground",e);}

    	// A failed lookup is logged but still returns "ok", so the screen is populated with
    	// whatever was loaded.
    	return "ok";
	}
	
    protected final Object doInBackground(final Object... params) {       	       
        return populateData();
    }

    protected final void onPostExecute(final Object result){
    	try {    
    		com.lanmelio.mizudroid.sipstack.CrashHandler.install();
    		
			if (PhoneService.serviceRunning) {
				if (details!=null && result != null) {
					details.populateData();
			        
			        ContactDetails.favoriteButton.setVisibility(View.VISIBLE);
					if (ContactDetails.loaded) ContactDetails.favoriteButton.setImageResource(R.drawable.btn_star_on_normal_holo_light);
					
					if (AppHelper.getInstance().isBlocked(ContactDetails.contactId)) ContactDetails.blockedIcon.setVisibility(View.VISIBLE);
				}
			}	
		}
		catch(Throwable e){AppHelper.getInstance().log(2,"contactdetails PopulateData onPostExecute",e);}		
    }

}
