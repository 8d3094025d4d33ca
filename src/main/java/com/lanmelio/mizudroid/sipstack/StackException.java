/*
 * Checked throwable for stack errors with an optional message; it extends Throwable directly, so
 * catch (Exception) blocks do not catch it.
 */
package com.lanmelio.mizudroid.sipstack;

public final class StackException extends Throwable 
{
	public StackException()
	{
		super();
	}
	public StackException(String msg)
	{
		super(msg);
	}
}
