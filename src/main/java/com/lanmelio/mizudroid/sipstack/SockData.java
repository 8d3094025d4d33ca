/*
 * Packages one outgoing datagram: host, port, a byte buffer and its valid length, plus the target
 * call and a marker flag. The full constructor either copies the payload verbatim or, for certain
 * protocol modes, frames it. A framed payload gets a header, an optional marker byte, a body
 * encoded through SipSettings.encodeInto, and a trailer.
 */
package com.lanmelio.mizudroid.sipstack;

public final class SockData  {
    String host = "";
    int port = 0;
    byte[] buffer = null;
    int length = 0;
	SipSettings owner = null;
    CallContext target = null;
	boolean withMarker = false;

	public SockData()
	{
		length = 0;
		port = 0;
	}

	public SockData(SipSettings a_owner, String a_host, int a_port, byte[] a_buffer, int length2, CallContext a_target, boolean _withMarker)
	{
		length = 0;
		port = 0;
		
		// With a non-positive length or port, the object stays empty: length 0, with a null buffer
		// and a null owner.
		if (length2 > 0 && a_port > 0) {

			host = a_host;
			port = a_port;
			owner = a_owner;
			// The 30 spare bytes hold the framing: at most 6 header bytes, 1 marker byte, 6
			// trailer bytes and 1 terminating byte.
			buffer = new byte[length2+30];

			if (owner.encV2) owner.log(5, "WARNING,using SockData while encv2");

			// Framing applies only without encV2, and only for protocolMode 4 or 5, or mode 3 with
			// proxyLevel above 0. For example, mode 3 with proxyLevel 0 is copied verbatim.
			if (owner.encV2 || (owner.protocolMode != 4 && owner.protocolMode != 5 && (owner.protocolMode != 3 || owner.proxyLevel <= 0))) {
				System.arraycopy(a_buffer, 0, buffer, 0, length2);
				length = length2;
			}
			else {

				int pos = 0;

                if (SipSettings.keyVersion > 0) {
					// masked header: key byte, random byte, then the random byte xored with each mask
					buffer[0] = owner.headerKey;
					buffer[1] = (byte) owner.nextRandom(1, 126);
					buffer[2] = (byte) (buffer[1] ^ owner.maskA);
					buffer[3] = (byte) (buffer[1] ^ owner.maskB);
					buffer[4] = (byte) (buffer[1] ^ owner.maskC);
					buffer[5] = (byte) (buffer[1] ^ owner.maskD);
					pos = 6;
				}
				else {
					buffer[pos++] = 68;  //'D'
					buffer[pos++] = 97;  //'a'
					buffer[pos++] = 54;  //'6'
					buffer[pos++] = 65;  //'A'
				}

				if (_withMarker) {
					buffer[pos++] = 103;
				}

				// Bodies of 4 bytes or less are copied raw. For longer ones, pos advances by
				// encodeInto's return value.
				if (length2>4) {
					pos += owner.encodeInto(buffer, pos, a_buffer, length2, false);
				} else {
                    System.arraycopy(a_buffer, 0, buffer, pos, length2);
                    pos += length2;
                }

                if (SipSettings.keyVersion > 0) {
					buffer[pos + 0] = owner.headerKey;
					buffer[pos + 1] = (byte) owner.nextRandom(1, 126);
					buffer[pos + 2] = (byte) (buffer[pos + 1] ^ owner.maskA);
					buffer[pos + 3] = (byte) (buffer[pos + 1] ^ owner.maskB);
					buffer[pos + 4] = (byte) (buffer[pos + 1] ^ owner.maskC);
					buffer[pos + 5] = (byte) (buffer[pos + 1] ^ owner.maskD);
					pos += 6;
				}
				else {
					buffer[pos + 0] = 68;  //'D'
					buffer[pos + 1] = 97;  //'a'
					buffer[pos + 2] = 54;  //'6'
					buffer[pos + 3] = 65;  //'A'
					pos += 4;
				}

				// length excludes the zero byte written after it. For example, keyVersion above 0,
				// a marker and a 3-byte raw body give 6+1+3+6 = 16.
				length = pos;
				//null terminate buffer
                buffer[length] = 0;
			}

			target = a_target;
			withMarker = _withMarker;
		}
	}
}
