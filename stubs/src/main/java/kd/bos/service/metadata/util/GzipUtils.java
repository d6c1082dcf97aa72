// Stand-in for the platform's gzip utilities: gzip + base64 text compression.
package kd.bos.service.metadata.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    public static String uncompress(String base64, String charset) {
        if (base64 == null || base64.isEmpty()) {
            return base64;
        }
        byte[] data = Base64.getMimeDecoder().decode(base64);
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(gz.readAllBytes(), Charset.forName(charset));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
