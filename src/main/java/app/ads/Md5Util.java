/*
 * Computes MD5 digests of byte arrays or file contents as uppercase hex strings, and returns null
 * if hashing or reading fails.
 */
package app.ads;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Util {
	private static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	public static String md5(byte[] bytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			return toHex(digest.digest());
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * Streams the file in 8 KB chunks. It returns null on any error; the stream is closed either
	 * way.
	 */
	public static String md5OfFile(File file) {
		try (InputStream is = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			while (true) {
				int read = is.read(buffer);
				// read returns -1 at the end of the stream, and a zero-byte read also ends the
				// loop.
				if (read <= 0) {
					break;
				}
				digest.update(buffer, 0, read);
			}
			return toHex(digest.digest());
		} catch (Throwable t) {
		}
		return null;
	}

	private static String toHex(byte[] bytes) {
		StringBuffer buffer = new StringBuffer(bytes.length * 2);
		int i = 0;
		for (int len = bytes.length; i < len; i++) {
			// Each byte becomes two digits, high nibble first, so 0x3C gives index 3 then 12,
			// which is "3C". Masking first keeps negative bytes such as 0xF0 in range.
			buffer.append(hexDigits[(bytes[i] & 240) >> 4]).append(
					hexDigits[bytes[i] & 15]);
		}
		return buffer.toString();
	}
}
