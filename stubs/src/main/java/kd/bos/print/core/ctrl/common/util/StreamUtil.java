// Stand-in for the print engine's stream helpers: copy, read fully, close quietly.
package kd.bos.print.core.ctrl.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class StreamUtil {
    private StreamUtil() {}

    /** Copies everything from in to out with a buffer of the given size; returns the number of bytes copied. */
    public static int copy(InputStream in, OutputStream out, int size) throws IOException {
        byte[] buf = new byte[size > 0 ? size : 8192];
        int total = 0, n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, 8192);
        return out.toByteArray();
    }

    public static void closeStream(InputStream is) { close(is); }
    public static void closeStream(OutputStream os) { close(os); }
    public static void closeStream(RandomAccessFile file) { close(file); }

    private static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
            // closing quietly
        }
    }
}
