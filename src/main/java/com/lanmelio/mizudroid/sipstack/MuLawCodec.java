package com.lanmelio.mizudroid.sipstack;

public final class MuLawCodec {
	
	// G.711 encoder: 16-bit little-endian PCM samples to 8-bit codes
	private static final short [] SEGMENT_END =  {0x00ff, 0x01ff, 0x03ff, 0x07ff,
    0x0fff, 0x1fff, 0x3fff, (short)0x7fff};
	
	/**
	 * Reads 2*cnt bytes from buffer starting at index 0 and writes cnt bytes to outbuf starting at
	 * offset.
	 */
	public static void encode( byte[] buffer, byte [] outbuf, int offset, int cnt )
	{				
		int in = 0;

		while( cnt > 0 )
		{
			short val = (short)((buffer[in+1] << 8) | (buffer[in] & 0xff) );
			
			
    		int mask;
    		byte seg;
    		
    		if ((int)val >= 0) { /* Sign (bit 7) bit = 1 */
				// The mask sets the sign and inverts bits in one XOR; -43 is 0xD5 as a byte, 85 is
				// 0x55.
				mask = -43;
			} else { /* Sign (bit 7) bit = 0 */
				mask = 85;
				// Negative samples are turned into a magnitude, less 1, before the segment search.
				val = (short) ((-val) - 1);
			}
    		// Convert the scaled magnitude to segment number.
						
			int i;
			for ( i = 0; i < 8; i++ ) {
				if (val <= SEGMENT_END[i]) {
					break;
				}
			}
			seg = (byte) i;
			
			// Combine the sign, segment, quantization bits.
			if (seg >= (byte) 8) /* out of range, return maximum value */
			{
				val = (byte) ((0x7f ^ mask));
			} 
			else 
			{
				byte mulaw = (byte) (seg << 4);
				if( seg < 2 )
				{
				     // Segments 0 and 1 share a step, so both shift by 4; segment s above them
				     // shifts by s+3, e.g. segment 3 shifts by 6.
				     mulaw |= ((int)val >> 4) & 0x0f;
				}
				else
				{
					 mulaw |= ((int)(val >> (seg + 3))) & 0x0f;
				}
		        val = (byte) (mulaw ^ mask); //sign
		    }
				
			outbuf[offset] = (byte) val;
			offset += 1;
			in += 2;

			cnt -= 1;
		}
    }


	/** A-law decoder beside encode: cnt codes from in[off] to 16-bit little-endian PCM at out[0]. */
	public static void decode( byte[] in, int off, byte[] out, int cnt )
	{
		for (int i = 0; i < cnt; i++)
		{
			int a = (in[off + i] ^ 0x55) & 0xff;
			int t = (a & 0x0f) << 4;
			int seg = (a & 0x70) >> 4;
			if (seg == 0) t += 8;
			else if (seg == 1) t += 0x108;
			else t = (t + 0x108) << (seg - 1);
			if ((a & 0x80) == 0) t = -t;
			out[2 * i] = (byte) t;
			out[2 * i + 1] = (byte) (t >> 8);
		}
	}

	/** G.711 mu-law encoder: cnt 16-bit little-endian samples from buffer[0] to codes at outbuf[offset]. */
	public static void encodeU( byte[] buffer, byte [] outbuf, int offset, int cnt )
	{
		for (int i = 0; i < cnt; i++)
		{
			int val = (short)((buffer[2 * i + 1] << 8) | (buffer[2 * i] & 0xff));
			int mask = 0xff;
			if (val < 0) { val = 0x84 - val; mask = 0x7f; }
			else val += 0x84;
			int seg = 0;
			while (seg < 8 && val > SEGMENT_END[seg]) seg++;
			outbuf[offset + i] = (byte) (seg >= 8 ? 0x7f ^ mask : ((seg << 4) | ((val >> (seg + 3)) & 0x0f)) ^ mask);
		}
	}

	/** G.711 mu-law decoder: cnt codes from in[off] to 16-bit little-endian PCM at out[0]. */
	public static void decodeU( byte[] in, int off, byte[] out, int cnt )
	{
		for (int i = 0; i < cnt; i++)
		{
			int u = ~in[off + i] & 0xff;
			int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
			t = (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
			out[2 * i] = (byte) t;
			out[2 * i + 1] = (byte) (t >> 8);
		}
	}

}
