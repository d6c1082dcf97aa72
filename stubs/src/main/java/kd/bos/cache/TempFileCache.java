// Stand-in for the platform's temp-file cache: bytes kept on disk under java.io.tmpdir/bos-tempfile, addressed by "tempfile/download.do?configKey=..&id=.." URLs, with timeouts.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {
    public static final String CONFIG_KEY = "bos-tempfile";
    private static final String PREFIX = "tempfile/download.do?";

    private final Path dir = Path.of(System.getProperty("java.io.tmpdir"), "bos-tempfile");
    /** id -> {file name, expiry millis}. */
    private final Map<String, Object[]> meta = new ConcurrentHashMap<>();

    /** Stores the stream's bytes for timeoutSeconds and returns "tempfile/download.do?configKey=..&id=..". */
    public String saveAsUrl(String fileName, InputStream in, int timeoutSeconds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        try {
            Files.createDirectories(dir);
            Files.copy(in, dir.resolve(id), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("temp file save failed: " + e.getMessage(), e);
        }
        long expiry = timeoutSeconds <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutSeconds * 1000L;
        meta.put(id, new Object[] {fileName, expiry});
        return PREFIX + "configKey=" + CONFIG_KEY + "&id=" + id;
    }

    public String saveAsUrl(String fileName, byte[] data, int timeoutSeconds) {
        return saveAsUrl(fileName, new ByteArrayInputStream(data), timeoutSeconds);
    }

    /** Reads a stored file back by its URL (full, relative or only the query part; other parameters ignored). */
    public InputStream getInputStream(String url) {
        String id = idOf(url);
        Path file = id == null ? null : dir.resolve(id);
        if (file == null || !Files.isRegularFile(file) || expired(id)) {
            throw new IllegalArgumentException("temp file not found or expired: " + url);
        }
        try {
            return Files.newInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file name given when stored, null when unknown. */
    public String getFileName(String url) {
        Object[] m = meta.get(String.valueOf(idOf(url)));
        return m == null ? null : (String) m[0];
    }

    public void remove(String url) {
        String id = idOf(url);
        if (id != null) {
            meta.remove(id);
            try {
                Files.deleteIfExists(dir.resolve(id));
            } catch (IOException ignore) {
                // already gone
            }
        }
    }

    private boolean expired(String id) {
        Object[] m = meta.get(id);
        if (m != null && (Long) m[1] < System.currentTimeMillis()) {
            remove(id);
            return true;
        }
        return false;
    }

    private static String idOf(String url) {
        if (url == null) {
            return null;
        }
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String part : query.split("&")) {
            if (part.startsWith("id=")) {
                String id = part.substring(3).trim();
                return id.matches("[A-Za-z0-9_-]+") ? id : null;
            }
        }
        return url.matches("[A-Za-z0-9_-]+") ? url : null;
    }
}
