/*
 * Converts between bytes and the standard Base64 alphabet with '=' padding. encode maps each 3
 * input bytes to 4 characters from alphabet, and decode reverses this through decodeTable. The
 * second static block builds decodeTable from alphabet, so it must stay after the first block. The
 * String forms convert text with the platform default charset.
 */
package com.lanmelio.mizudroid.sipstack;

public final class Base64 
{

    /** Encodes a string to Base64.
     * @param decoded Decoded string.
     */


    public static String encode(String decoded){
        char [] result = encode (decoded.getBytes());
        return new String (result);
    }

    /** Decodes characters from Base64.
     * @param encoded Encoded characters
	 * @return Decoded array
     */


    private static byte[] decode(char[] encoded) {
        // Only padded input is accepted. Trailing '=' are stripped before the byte count is
        // derived: 8 characters ending in '==' give len 6 and outLen 6*3/4 = 4.
        if (encoded.length % 4 != 0) {
            throw new IllegalArgumentException (
                "Length of Base64 encoded input string is not a multiple " +
                "of 4.");
        }
        int len = encoded.length;
        while (len > 0 && encoded[len - 1] == '=') {
            len--;
        }
        int outLen = (len * 3) / 4;
        byte[] out = new byte[outLen];
        int i = 0;
        int o = 0;
        while (i < len)
        {
            // Read 4 characters.
            char i0 = encoded[i++];
            char i1 = encoded[i++];

            // A short final group is filled out with 'A', which decodes to 0, and the outLen
            // checks below keep its filler bytes out of the result.
            char i2 = i < len ? encoded[i++] : 'A';
            char i3 = i < len ? encoded[i++] : 'A';

            // The range test comes first because decodeTable has only 128 entries; characters
            // outside the alphabet map to -1 and are rejected next.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException (
                    "Illegal character in Base64 encoded data.");

            byte b0 = decodeTable[i0];
            byte b1 = decodeTable[i1];
            byte b2 = decodeTable[i2];
            byte b3 = decodeTable[i3];

            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException (
                    "Illegal character in Base64 encoded data.");

            // Collect the 6 bits from each of the 4 characters into 3 bytes.
            int  o0 =                    ((b0 & 0x3f) << 2) | (b1 >>> 4);
            int  o1 = ((b1 & 0xf) << 4) | (b2 >>>   2);
            int  o2 = ((b2 &   3) << 6) |   b3;

            // Output the 3 bytes, unless we hit an end marker.
            out[o++] = (byte) o0;
            if (o < outLen)
                out[o++] = (byte) o1;
            if (o < outLen)
                out[o++] = (byte) o2;
        }
        return out;
    }

    // Mapping table from 6-bit nibbles to Base64 characters.

	private static char[] alphabet = new char [64];
    static
    {
         int i;
         int pos=0;
         for (i='A';  i<='Z'; i++) alphabet[pos++]=(char)i;
         for (i='a';  i<='z'; i++) alphabet[pos++]=(char)i;
         for (i='0';  i<='9'; i++) alphabet[pos++]=(char)i;
         alphabet[pos++]='+';
         alphabet[pos++]='/';
    }
   
	public static char[] encode(byte[] raw) 
	{
        int raw_len    = raw.length;
        // out_len counts the characters that carry data, and later positions become '='. For 1
        // byte it is (4+2)/3 = 2, giving two '='; for 2 bytes it is 10/3 = 3, giving one '='; for
        // 3 bytes it is 14/3 = 4, giving none.
        int out_len    = (4*raw_len+2)/3;
        // The result length is rounded up to whole 4-character groups.
        char [] result = new char [ (raw_len+2) / 3 * 4 ];

        int cursor     = 0;
    
        int i             = 0;
        while (i < raw_len)
        {
            // extract a 4 byte word (read 3 bytes, of which some may
        	// be non-existent)
            int i0 = raw[i++] &0xff;
            // Missing bytes in the last group read as 0 so the shifts below still produce defined
            // values.
            int i1 = (i < raw_len ? raw[i++] &0xff : 0);
            int i2 = (i < raw_len ? raw[i++] &0xff : 0);

            int  o0 =                   i0 >>>   2;
            int  o1 = ((i0 &   3) << 4) | (i1 >>>  4);
            int  o2 = ((i1 & 0xf) << 2) | (i2 >>>  6);
            int  o3 =   i2 & 0x3f;

            // write four characters
            result[cursor++] = alphabet[o0];
            result[cursor++] = alphabet[o1];
            result[cursor] = cursor < out_len ? alphabet[o2] : '=';
            cursor++;
            result[cursor] = cursor < out_len ? alphabet[o3] : '=';
            cursor++;
        }

        return result;
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
    private static byte[] decodeTable = new byte[128];

  static
  {
    int i;
    for (i=0; i<decodeTable.length;i++)
    	decodeTable[i]=-1;

    for (i=0; i<64; i++)
      decodeTable[alphabet[i]] =(byte)i;
  }

    public static String decode(String encoded){
        byte[] result = decode(encoded.toCharArray());
        return new String (result);
    }

}
