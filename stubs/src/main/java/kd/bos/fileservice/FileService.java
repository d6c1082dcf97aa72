// Stand-in for the platform's file service: files kept on disk under java.io.tmpdir/bos-files, addressed by path
// (e.g. "/<tenant>/print/<uuid>/<name>").
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class FileService {
    private final Path root;

    public FileService() {
        this.root = Path.of(System.getProperty("java.io.tmpdir"), "bos-files").toAbsolutePath().normalize();
    }

    private Path resolve(String path) {
        String p = path == null ? "" : path.replace('\\', '/');
        int q = p.indexOf("path=");
        if (q >= 0) {
            p = p.substring(q + 5);
        }
        Path file = root.resolve(p.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || file.equals(root)) {
            throw new IllegalArgumentException("bad file path: " + path);
        }
        return file;
    }

    /** Stores the item's content at its path (a new "/<uuid>/<name>" when it has none) and returns the path. */
    public String upload(FileItem item) {
        String path = item.getPath();
        if (path == null || path.isBlank() || path.endsWith("/")) {
            path = (path == null || path.isBlank() ? "/" : path) + UUID.randomUUID() + "/" + item.getFileName();
        }
        Path file = resolve(path);
        try (InputStream in = item.getInputStream()) {
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException("file not found: " + path, e);
        }
    }

    public void download(String path, OutputStream out, String userAgent) {
        try (InputStream in = getInputStream(path)) {
            in.transferTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean exists(String path) {
        return Files.isRegularFile(resolve(path));
    }

    public void delete(String path) {
        try {
            Files.deleteIfExists(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
