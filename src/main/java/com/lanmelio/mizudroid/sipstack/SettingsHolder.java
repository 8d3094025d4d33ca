package com.lanmelio.mizudroid.sipstack;

/**
 * Holds one AccountSettings reference given at construction.
 */
public final class SettingsHolder
{
  AccountSettings settings=null;

	/** Creates a new instance of SettingsHolder */
	public SettingsHolder(AccountSettings s)
	{
    settings=s;
	}

}
