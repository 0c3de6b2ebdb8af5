// Part of the stand-in for the maker's /navi api-policy server (see StandInServer).
package standin;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.ads.Aes;
import app.ads.Base64Coder;
import app.ads.PayloadCodec;
import app.ads.PolicyProto.PolicyRequest;
import app.ads.PolicyProto.PolicyResponse;
import app.ads.ProtoMessage;

/**
 * The /navi wire format, server side: reads a request the way ApiClient.NaviRequest.encryptRequest
 * makes it, and encrypts an answer so that NaviRequest's invCipher turns it back into text.
 */
final class NaviCipher {

    /**
     * The forward S-box, the inverse of Aes.invSBox.
     */
    private static final byte[] sBox = new byte[256];

    static {
        for (int x = 0; x < 256; x++) {
            sBox[Aes.invSBox[x] & 0xFF] = (byte) x;
        }
    }

    /**
     * The key bytes, derived with the same expression as ApiClient.
     */
    private static byte[] key() {
        return Aes.parseKey(Long.toHexString(Double.doubleToLongBits(1.6792548367158368E09)));
    }

    /**
     * Standard AES decryption of each block, then text, Base64 and PayloadCodec undone.
     */
    static PolicyRequest decryptRequest(byte[] body) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"));
        byte[] plain = cipher.doFinal(body);
        byte[] message = PayloadCodec.decode(Base64Coder.decode(Aes.toText(plain).trim()));
        return ProtoMessage.mergeFrom(new PolicyRequest(), message, message.length);
    }

    /**
     * PayloadCodec, Base64, spaces up to a multiple of 16, then each block through forwardCipher.
     */
    static byte[] encryptResponse(PolicyResponse response) throws IOException {
        StringBuilder text = new StringBuilder(Base64Coder.encode(PayloadCodec.encode(ProtoMessage.toByteArray(response))));
        while (text.length() % 16 != 0) {
            text.append(' ');
        }
        byte[] plain = Aes.toBytes(text.toString());
        Aes aes = new Aes();
        aes.setKey(key());
        byte[] out = new byte[plain.length];
        byte[] block = new byte[16];
        for (int i = 0; i < plain.length; i += 16) {
            System.arraycopy(plain, i, block, 0, 16);
            System.arraycopy(forwardCipher(aes, block), 0, out, i, 16);
        }
        return out;
    }

    /**
     * The exact inverse of invCipher: its steps undone from last to first, so the last round key
     * comes first, then the even middle rounds downwards, and round key 0 last.
     */
    private static byte[] forwardCipher(Aes aes, byte[] plain) {
        byte[] state = new byte[16];
        byte[] tmp = new byte[16];
        byte[] lastRoundKey = aes.roundKeys[aes.rounds];
        for (int j = 0; j < 16; ++j) {
            tmp[j] = (byte) (plain[j] ^ lastRoundKey[j]);
        }
        subBytes(tmp, state);

        for (int i = aes.rounds - 1; i >= 1; --i) {
            if (i % 2 != 1) {
                mixColumn(state, tmp);
                byte[] roundKey = aes.roundKeys[i];
                for (int k = 0; k < 16; ++k) {
                    tmp[k] ^= roundKey[k];
                }
                subBytes(tmp, state);
            }
        }

        byte[] out = new byte[16];
        byte[] firstRoundKey = aes.roundKeys[0];
        for (int j = 0; j < 16; ++j) {
            out[j] = (byte) (state[j] ^ firstRoundKey[j]);
        }
        return out;
    }

    /**
     * Inverse of invSubBytes: S-box lookup, and each row shifted back, written to state.
     */
    private static void subBytes(byte[] rd, byte[] state) {
        for (int i = 0; i < 16; ++i) {
            state[i] = sBox[rd[(i + Aes.shiftOffsets[i % 4] * 4) % 16] & 0xFF];
        }
    }

    /**
     * Inverse of invMixColumn: the MixColumns matrix (2 3 1 1) on each column.
     */
    private static void mixColumn(byte[] input, byte[] output) {
        for (int c = 0; c < 16; c += 4) {
            byte a0 = input[c], a1 = input[c + 1], a2 = input[c + 2], a3 = input[c + 3];
            output[c] = (byte) (Aes.gfMultiply(2, a0) ^ Aes.gfMultiply(3, a1) ^ Aes.gfMultiply(1, a2) ^ Aes.gfMultiply(1, a3));
            output[c + 1] = (byte) (Aes.gfMultiply(1, a0) ^ Aes.gfMultiply(2, a1) ^ Aes.gfMultiply(3, a2) ^ Aes.gfMultiply(1, a3));
            output[c + 2] = (byte) (Aes.gfMultiply(1, a0) ^ Aes.gfMultiply(1, a1) ^ Aes.gfMultiply(2, a2) ^ Aes.gfMultiply(3, a3));
            output[c + 3] = (byte) (Aes.gfMultiply(3, a0) ^ Aes.gfMultiply(1, a1) ^ Aes.gfMultiply(1, a2) ^ Aes.gfMultiply(2, a3));
        }
    }
}
