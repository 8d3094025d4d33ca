/*
 * Raw Comparator that orders String elements while ignoring case; a non-String element makes the
 * casts throw ClassCastException.
 */
package com.dravetor.GUI;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator
{
	
	final AppHelper owner;
	
	CaseInsensitiveComparator(AppHelper owner)
	{
		this.owner = owner;
	}
	
	public final int compare(Object lhsobj, Object rhsobj)
	{
		String lhs = (String)lhsobj;
		String rhs = (String)rhsobj;
		return lhs.compareToIgnoreCase(rhs);
	}
}
