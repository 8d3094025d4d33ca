package com.lanmelio.mizudroid.sipstack;

public final class PhoneInitializer extends Thread 
{
	AccountSettings stack=null;
	SipSettings config=null;
	
	public PhoneInitializer(AccountSettings stack, SipSettings config) 
	{
		this.stack = stack;
		this.config = config;
	}

	@Override
	public final void run()
	{
		new ConfigLoader(this.stack, this.config).onInit();
	}

}
