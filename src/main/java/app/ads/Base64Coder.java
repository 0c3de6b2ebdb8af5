package app.ads;

/**
 * Base64编码类
 */
public final class Base64Coder {

    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final char[] alphabet = new char[64];

    static {
        int i = 0;
        // Standard alphabet order: A-Z, a-z, 0-9, '+', '/'. Its indexes are the 6-bit values.
        for (char c = 'A'; c <= 'Z'; c++) alphabet[i++] = c;
        for (char c = 'a'; c <= 'z'; c++) alphabet[i++] = c;
        for (char c = '0'; c <= '9'; c++) alphabet[i++] = c;
        alphabet[i++] = '+';
        alphabet[i++] = '/';
    }

    // Mapping table from Base64 characters to 6-bit nibbles.
    private static final byte[] decodeTable = new byte[128];

    static {
        // -1 marks characters outside the alphabet, including '=', so they are rejected in decode.
        for (int i = 0; i < decodeTable.length; i++)
            decodeTable[i] = -1;
        for (int i = 0; i < 64; i++)
            decodeTable[alphabet[i]] = (byte) i;
    }

    // Encoder

    /**
     * Encodes a byte array into Base64 format. No blanks or line breaks are
     * inserted in the output.
     *
     * @param in An array containing the data bytes to be encoded.
     * @return A String containing the Base64 encoded data.
     */
    public static String encode(byte[] in) {
        return new String(encodeBytes(in, in.length));
    }

    private static char[] encodeBytes(byte[] in, int iLen) {
        // For example, with 4 input bytes this gives 6 data characters, and the padded length is
        // 8.
        int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
        int oLen = ((iLen + 2) / 3) * 4;         // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int iEnd = iLen;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++] & 0xff;
            // Missing trailing bytes count as zero. Their output slots are overwritten with '='
            // below.
            int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
            int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[op++] = alphabet[o0];
            out[op++] = alphabet[o1];
            out[op] = op < oDataLen ? alphabet[o2] : '=';
            op++;
            out[op] = op < oDataLen ? alphabet[o3] : '=';
            op++;
        }
        return out;
    }

    // Decoder

    /**
     * Decodes a string from Base64 format.
     *
     * @param s a Base64 String to be decoded.
     * @return An array containing the decoded data bytes.
     * @throws IllegalArgumentException if the input is not valid Base64 encoded data.
     */
    public static byte[] decode(String s) {
        char[] in = s.toCharArray();
        int iLen = in.length;
        // Padded input is required; unpadded Base64 whose length is not a multiple of 4 is
        // rejected.
        if (iLen % 4 != 0)
            throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
        while (iLen > 0 && in[iLen-1] == '=')
            iLen--;
        // For example, "QQ==" trims to 2 characters, which gives 1 output byte.
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = 0;
        int iEnd = iLen;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // Missing characters of the final group decode as zero ('A'). The oLen checks below
            // drop the bytes they would add.
            int i2 = ip < iEnd ? in[ip++] : 'A';
            int i3 = ip < iEnd ? in[ip++] : 'A';
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            int b0 = decodeTable[i0];
            int b1 = decodeTable[i1];
            int b2 = decodeTable[i2];
            int b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            out[op++] = (byte)o0;
            if (op<oLen) out[op++] = (byte)o1;
            if (op<oLen) out[op++] = (byte)o2;
        }
        return out;
    }
}
