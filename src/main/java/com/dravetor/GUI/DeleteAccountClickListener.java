/*
 * Confirm handler that removes the account at a fixed position from AppHelper.accountEntries. If
 * the removed account was the default, the default flag moves to the first remaining account. It
 * then refreshes the accounts screen and reloads the settings for the current account key. The
 * step counter records how far the handler got, so a logged exception shows which stage failed.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.List;

final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
	
	final Accounts accounts;
	
	private final int position;
	
	DeleteAccountClickListener(Accounts accounts, final int position)
	{
		this.accounts = accounts;
		
		this.position = position;
	}
	
	public final void onClick(DialogInterface dialog, int which) { 
		int step = 0;
		try
		{
	        AppHelper.getInstance().log(5,"EVENT, accounts DeleteAccountClickHandle ok onclick, position: "+Integer.toString(position));

			step = 1;	
			// Column 1 holds the default flag as the string "true", and it must be read before the
			// entry is removed.
			boolean defaultacc = (((String)AppHelper.accountEntries.get(position).get(1)).equals("true"));
			
			step = 2;
	    	// Only for brand 39 is the device released, using columns 4, 5 and 6.
	    	if (SipSettings.brandId==39) {
		    	step = 3;
				final String Login    = AppHelper.accountEntries.get(position).get(4);
		    	step = 4;
		    	final String Domain   = AppHelper.accountEntries.get(position).get(5);
		    	step = 5;
	    		final String webapi   = AppHelper.accountEntries.get(position).get(6);
	    		step = 6;
	    		Accounts.releaseDevice(Login, Domain, webapi);
	    	}
	    	step = 8;
			AppHelper.accountEntries.remove(position);	
			step = 9;			
			
			// With entries A (default) and B, deleting A makes B the default; when no entries
			// remain, no account is promoted.
			if (defaultacc && AppHelper.accountEntries.size()>0)
			{
		    	step = 10;
				List<String> item = AppHelper.accountEntries.get(0);
				item.set(1, "true");
			}
			
			step = 11;
			accounts.refreshList(0);
			step = 12;
			if (AppHelper.fileExists(AppHelper.getInstance().getAccountKey())) {
				step = 13;
				AppHelper.settings = AppHelper.loadAccount(AppHelper.getInstance().getAccountKey());
			}
			
		}
		catch(Throwable th1)
		{
			AppHelper.getInstance().log(2,"accounts DeleteAccountClickHandle OK click ("+Integer.toString(step)+") ",th1);
		}
    }

}
