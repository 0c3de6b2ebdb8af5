package app.ads;

import java.nio.charset.StandardCharsets;

/**
 * AES-128 (FIPS-197) on 16-byte blocks. The state is kept column by column: byte i is row
 * i % 4 of column i / 4. Holds the round keys of one key and the tables that the /navi
 * response decryption in {@link ApiClient} reads.
 */
public final class Aes {

    /**
     * How many columns each state row is rotated by ShiftRows, indexed by row.
     */
    public static final int[] shiftOffsets = {0, 1, 2, 3};

    /**
     * Filled once in the static block below, before any instance can use it.
     */
    private static final byte[] sBox = new byte[256];

    public static final byte[] invSBox = new byte[256];

    static {
        // S-box: multiplicative inverse in GF(2^8) followed by the affine transform.
        for (int x = 0; x < 256; x++) {
            // Zero has no inverse; it keeps inv 0 and maps to 0x63 through the affine step alone.
            int inv = 0;
            // Brute-force search, done once per class load: at most 255 multiplications for each
            // of the 256 inputs.
            for (int y = 1; x != 0 && y < 256; y++) {
                if (gfMultiply(x, (byte) y) == 1) {
                    inv = y;
                    break;
                }
            }
            int s = inv ^ rotateLeft(inv, 1) ^ rotateLeft(inv, 2) ^ rotateLeft(inv, 3) ^ rotateLeft(inv, 4) ^ 0x63;
            sBox[x] = (byte) s;
            // The S-box is a permutation, so each invSBox entry is written exactly once.
            invSBox[s] = (byte) x;
        }
    }

    /**
     * Ten rounds and the 16-byte schedule in setKey fit AES-128 only.
     */
    public int rounds = 10;

    /**
     * Round key r is roundKeys[r]; filled by setKey.
     */
    public byte[][] roundKeys = new byte[rounds + 1][16];

    /**
     * The last block given to encryptBlock, as text.
     */
    public String text = "";

    /**
     * The key is the 16 characters of the given string, one byte each.
     */
    public static byte[] parseKey(String key) {
        return toBytes(key);
    }

    /**
     * Expands a 16-byte key into the round keys.
     */
    public void setKey(byte[] key) {
        if (key.length != 16) {
            throw new IllegalArgumentException("AES-128 key must be 16 bytes, not " + key.length);
        }
        // Fresh arrays, so no round key of an earlier key survives.
        roundKeys = new byte[rounds + 1][16];
        System.arraycopy(key, 0, roundKeys[0], 0, 16);
        int rcon = 1;
        for (int r = 1; r <= rounds; r++) {
            byte[] prev = roundKeys[r - 1];
            byte[] cur = roundKeys[r];
            // First word: the previous last word rotated, substituted and xored with rcon.
            for (int i = 0; i < 4; i++) {
                // prev[12..15] is the previous last word; the (i + 1) % 4 index does the rotation.
                // For example, i = 3 reads prev[12].
                cur[i] = (byte) (prev[i] ^ sBox[prev[12 + (i + 1) % 4] & 0xFF] ^ (i == 0 ? rcon : 0));
            }
            for (int i = 4; i < 16; i++) {
                // Each later byte is the same byte of the previous round key xored with the byte
                // four places back in this one.
                cur[i] = (byte) (prev[i] ^ cur[i - 4]);
            }
            // rcon runs 1, 2, 4, ... 0x80, then 0x1B and 0x36 for rounds 9 and 10.
            rcon = gfMultiply(2, (byte) rcon);
        }
    }

    /**
     * Encrypts one 16-byte block with the round keys and returns the new cipher block.
     */
    public byte[] encryptBlock(byte[] block) {
        text = toText(block);
        byte[] state = new byte[16];
        // tmp exists because ShiftRows reads other columns of state while this round's bytes are
        // written.
        byte[] tmp = new byte[16];
        for (int i = 0; i < 16; i++) {
            state[i] = (byte) (block[i] ^ roundKeys[0][i]);
        }
        for (int r = 1; r <= rounds; r++) {
            // SubBytes and ShiftRows
            for (int i = 0; i < 16; i++) {
                // Byte i reads the same row, shifted by the row's offset. For example, i = 1 (row
                // 1, column 0) reads state[5], column 1.
                tmp[i] = sBox[state[(i + shiftOffsets[i % 4] * 4) % 16] & 0xFF];
            }
            // The last round leaves out MixColumns.
            if (r < rounds) {
                mixColumns(tmp, state);
            } else {
                System.arraycopy(tmp, 0, state, 0, 16);
            }
            byte[] roundKey = roundKeys[r];
            for (int i = 0; i < 16; i++) {
                state[i] ^= roundKey[i];
            }
        }
        // state is a new array, so the caller's block is left unchanged.
        return state;
    }

    private static void mixColumns(byte[] in, byte[] out) {
        for (int c = 0; c < 16; c += 4) {
            byte a0 = in[c], a1 = in[c + 1], a2 = in[c + 2], a3 = in[c + 3];
            // Each column is multiplied by the fixed matrix rows 2 3 1 1, rotated per output row.
            out[c] = (byte) (gfMultiply(2, a0) ^ gfMultiply(3, a1) ^ (a2 & 0xFF) ^ (a3 & 0xFF));
            out[c + 1] = (byte) ((a0 & 0xFF) ^ gfMultiply(2, a1) ^ gfMultiply(3, a2) ^ (a3 & 0xFF));
            out[c + 2] = (byte) ((a0 & 0xFF) ^ (a1 & 0xFF) ^ gfMultiply(2, a2) ^ gfMultiply(3, a3));
            out[c + 3] = (byte) (gfMultiply(3, a0) ^ (a1 & 0xFF) ^ (a2 & 0xFF) ^ gfMultiply(2, a3));
        }
    }

    /**
     * Product of a and b in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1, as 0..255.
     */
    public static int gfMultiply(int a, byte b) {
        int x = a & 0xFF;
        int y = b & 0xFF;
        int product = 0;
        while (y != 0) {
            if ((y & 1) != 0) {
                product ^= x;
            }
            x <<= 1;
            // Reducing by 0x11B after each shift keeps x below 256.
            if ((x & 0x100) != 0) {
                x ^= 0x11B;
            }
            y >>= 1;
        }
        return product;
    }

    private static int rotateLeft(int b, int n) {
        // Correct only for b in 0..255 and n in 1..7.
        return ((b << n) | (b >> (8 - n))) & 0xFF;
    }

    /**
     * Bytes as text, one character per byte.
     */
    public static String toText(byte[] bytes) {
        // ISO-8859-1 maps bytes 0..255 one to one to chars U+0000..U+00FF, so toBytes(toText(b))
        // returns b.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * Text as bytes, one byte per character.
     */
    public static byte[] toBytes(String text) {
        // A character above U+00FF becomes '?', so such a key string does not give back its own
        // characters.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
