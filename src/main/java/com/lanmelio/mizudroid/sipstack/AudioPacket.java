/*
 * Mutable, all-public holder for one audio buffer: its bytes, used size, call context, a marker
 * flag and a validity flag that starts true.
 */
package com.lanmelio.mizudroid.sipstack;

public final class AudioPacket 
{
	public CallContext descriptor;
	public int size;
	public boolean marked;
	public boolean valid;
	int offset;
	String text;
	public byte[] data;

	public AudioPacket() {
		descriptor = null;
		valid = true;
		data = null;
		marked = false;
		size = 0;
		offset = 0;
		text = null;
	}

};
