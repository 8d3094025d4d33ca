/*
 * Holds two public integer constants used as array resource ids.
 */
package com.dravetor.GUI;

/** Array resource ids. */
public final class PhoneResourceIds {
	public static final int countrycode_array = 2131034112;
	public static final int call_access_number_list_nexogy = 2131034113;
}
