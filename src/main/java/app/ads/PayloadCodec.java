package app.ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Encodes request bodies and decodes response bodies exchanged with the api servers (gzip).
 */
public final class PayloadCodec {

    public static byte[] encode(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            // close writes the gzip trailer. Reading out before the close would give a stream that
            // cannot be decoded.
            gzip.close();
        }
        return out.toByteArray();
    }

    public static byte[] decode(byte[] data) throws IOException {
        // Data that is not gzip, an empty array included, throws here as an IOException.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            // read returns at least one byte or -1, so stopping at 0 or less stops only at the
            // end.
            while ((n = gzip.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            gzip.close();
        }
        return out.toByteArray();
    }
}
