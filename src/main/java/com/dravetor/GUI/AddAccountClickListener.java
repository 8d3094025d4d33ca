/*
 * Click handler that logs the add-account press and opens the accounts screen's add-account
 * dialog.
 */
package com.dravetor.GUI;

import android.view.View;

final class AddAccountClickListener implements View.OnClickListener {

	final Accounts accounts;
	
	AddAccountClickListener(Accounts accounts) {
		this.accounts = accounts;
	}
	
	@Override
	public final void onClick(View v)
	{
		AppHelper.getInstance().logEvent(5, "EVENT, accounts onCreate addaccount onclick");
		accounts.showAddAccountDialog();
	}
}
