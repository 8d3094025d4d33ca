/*
 * Runs a contacts search in the background. It records the term through AppHelper.recordSearch
 * and, when the term is empty and SipSettings.mode is 15, adds a "!Sound Test" contact if the
 * first ten entries lack it. onPostExecute refreshes the contacts view, clears
 * PhoneService.contactsLoading and, while the service runs, repopulates the list and restores the
 * saved tab title. The context field must be set before execute or the list is not repopulated.
 */
package com.dravetor.GUI;

import android.os.AsyncTask;

final class ContactsListLoadTask extends AsyncTask {
	final ContactsList list;

	ContactsListLoadTask(final ContactsList list) {
		this.list = list;
	}

	ContactsList context = null;

	final private String loadContacts(final String... str)
	{
		try {
            com.lanmelio.mizudroid.sipstack.CrashHandler.install();
			if (this.isCancelled()) return null;

			AppHelper.getInstance().recordSearch(str[0]);

			if ((str[0] == null || str[0].length() <= 0) && com.lanmelio.mizudroid.sipstack.SipSettings.mode == 15)
			{
				//add the sound test contact if it is not among the first entries
				if (ContactsList.contactEntries != null) {
					boolean soundtest = false;
					int len = ContactsList.contactEntries.size();
					// Only the first ten entries are checked; each name is the text before
					// "[ID_]", compared trimmed and lower-cased.
					if (len > 10) len = 10;
					for (int i = 0; i < len; i++) {
						String name = ContactsList.contactEntries.get(i).substring(0,ContactsList.contactEntries.get(i).indexOf("[ID_]"));
						if (name != null && name.toLowerCase().trim().equals("!sound test")) {
							soundtest = true;
							break;
						}
					}
					if (!soundtest) {
						list.addContact("!Sound Test", "555");
                        AppHelper.getInstance().recordSearch(str[0]);
					}
				}
			}

		if(this.isCancelled()) return null;
		}
		catch(Throwable e){AppHelper.getInstance().log(2,"contactlist LoadContacts doInBackground",e);}

		return "ok";
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// The cast works only because each caller here passes a String[] to execute.
		return loadContacts((String[]) params);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		try {
			ContactsList.refreshContactsView();

			// Cleared before the service check, so the flag resets even when the list is not
			// repopulated.
			PhoneService.contactsLoading = false;
			if (PhoneService.serviceRunning && context!=null && result!=null)
			{
				context.populateList();

                if (TabWidget.instance!=null) TabWidget.instance.displayStatus(ContactsList.savedTabTitle,ContactsList.savedTabSubtitle);
			}
		}
		catch(Throwable e){AppHelper.getInstance().log(2,"contactlist LoadContacts onPostExecute",e);}
	}

	@Override
	protected final void onPreExecute() {}
}
