package com.lanmelio.mizudroid.sipstack;

/** The settings load of the main loop: it finishes before afterStart reads what it loaded. */
public final class PhoneInitializer 
{
	AccountSettings stack=null;
	SipSettings config=null;
	
	public PhoneInitializer(AccountSettings stack, SipSettings config) 
	{
		this.stack = stack;
		this.config = config;
	}

	public final void start()
	{
		new ConfigLoader(this.stack, this.config).onInit();
	}

}
