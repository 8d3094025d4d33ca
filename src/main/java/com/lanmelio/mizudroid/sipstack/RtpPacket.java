/*
 * Fills in the fixed 12-byte RTP header inside a caller-supplied buffer and tracks the packet
 * length. The constructor writes version 2, payload type 15 and a random sequence number,
 * timestamp and SSRC. Setters overwrite single fields, and extendByFrame sizes the packet to its
 * header plus one 160-byte frame.
 */
package com.lanmelio.mizudroid.sipstack;

public final class RtpPacket {
	byte[] buffer;
	int     length;
    

	/**
	 * Writes value big-endian into data[begin..end), keeping only the low end-begin bytes; for
	 * example, 0x1234 into bytes 2..4 gives data[2]=0x12 and data[3]=0x34.
	 */
	static private void writeLongBE(long value, byte[] data, int begin, int end)
	{
		long aux = value;
		for (int i = end-1; i >= begin; i--) {
			data[i] = (byte)(aux%256);
			aux >>= 8;
		}
	}

	public RtpPacket(byte[] array, int total) {

		buffer = array;
		length = total;
		if(length<12) length=12; //there must be enough length for the RTP header

		long  Iv_SSRC = SipSettings.getInstance().randomLong();
		int Iv_SeN = SipSettings.getInstance().randomInt(5001,8000);
		long Iv_TS = SipSettings.getInstance().randomLong();

		if(length>=12) buffer[0] = (byte)((buffer[0] & 0x3F) | (2<<6)); //Set version number: 2;
        setPayloadType(15); //Set PayLdType.
		setSequenceNumber(Iv_SeN);
		setTimestamp(Iv_TS);
		setSsrc(Iv_SSRC);
	}

	public final void setPayloadType(int payloadType)
	{
        if(length>=12) buffer[1] = (byte)((buffer[1] & 0x80) | (payloadType & 0x7F));//Set PayLdType.
	}

	public final void setTimestamp(long ts)
	{
		if(length>=12) writeLongBE(ts,buffer,4,8);
	}

	public final byte[] getBuffer() {
		return buffer;
	 }

	public final int getLength() {
		 return length;
	}

	public final void setSequenceNumber(int seqnumber) {
		if(length>=12) writeLongBE(seqnumber,buffer,2,4);
	}
	
	public final void setSsrc(long ssrc) {
		if(length>=12) writeLongBE(ssrc,buffer,8,12);
	}

	public final void setMarker()
	{
		if(length>=12) buffer[1] = (byte)(buffer[1] | 0x80);
	}

	public final void extendByFrame()
	{		
		int headerlen = 0;
		int realheaderlen = 0;
		// The low nibble of byte 0 counts 4-byte CSRC entries, so 0x82 gives a header of 12+2*4=20
		// bytes and a final length of 180.
		if(length>=12) realheaderlen = 12 + ((buffer[0] & 0x0F)*4);
		headerlen = length >= 12 ? realheaderlen : length;
		int framelen = 160;
		length = headerlen + framelen;
	}


}
