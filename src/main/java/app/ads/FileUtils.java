package app.ads;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers of the theme plug-in.
 */
public final class FileUtils {

    /**
     * Copies what is left of the input into the output; neither stream is closed.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
        // Flushing matters when os buffers. Without it, bytes could stay in that buffer while the
        // caller goes on using the open stream.
        os.flush();
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readIs(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            copy(is, os);
            return os.toByteArray();
        } finally {
            // The input is closed even when the copy throws, so callers must not reuse it after
            // this call.
            is.close();
        }
    }

    /**
     * Replaces the file's content with the bytes.
     */
    public static void writeFile(byte[] data, File file) throws IOException {
        // FileOutputStream truncates an existing file first, so a write that fails leaves it empty
        // or partial, not unchanged.
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(data);
        } finally {
            os.close();
        }
    }
}
