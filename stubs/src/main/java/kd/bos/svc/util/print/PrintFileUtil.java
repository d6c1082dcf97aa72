// Stand-in for the platform's print file helper: saves print files to the temp-file cache or the attachment file service and reads them back.
package kd.bos.svc.util.print;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

public class PrintFileUtil {

    /** File kept in the temp-file cache ("2"); anything else lives in the attachment file service. */
    public static final String TEMP_FILE = "2";
    private static final String TEMP_URL = "tempfile/download.do?";
    private static final int DEFAULT_TIMEOUT = 2 * 60 * 60;

    /** Saves bytes as a temp file and returns its whole URL "tempfile/download.do?configKey=..&id=..". */
    public static String byteToTempUrl(String fileName, String appId, String formId, byte[] bytes, boolean download) {
        return tempFileCache().saveAsUrl(fileName, bytes == null ? new byte[0] : bytes, DEFAULT_TIMEOUT);
    }

    /** Saves a stream as a temp file and returns the key part of its URL ("configKey=..&id=.."). */
    public static String saveInputStream2TempFile(String fileName, InputStream in, int timeout) {
        String url = tempFileCache().saveAsUrl(fileName, in == null ? new ByteArrayInputStream(new byte[0]) : in,
                timeout > 0 ? timeout : DEFAULT_TIMEOUT);
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(q + 1);
    }

    /** Uploads a stream to the attachment file service; returns the stored path. */
    public static String saveInputStream2FileServer(String fileName, InputStream in) {
        String name = FilenameUtils.getName(fileName == null ? "print.pdf" : fileName);
        String path = "/" + RequestContext.get().getTenantId() + "/print/" + UUID.randomUUID().toString().replace("-", "") + "/" + name;
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, in));
    }

    /** Reads a print file back: temp-file key or URL when diskType is "2", else a file-service path. */
    public static InputStream getFileInputStream(String filePath, String diskType) {
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("print file path is empty");
        }
        boolean temp = TEMP_FILE.equals(diskType) || filePath.contains(TEMP_URL) || filePath.startsWith("configKey=");
        if (!temp) {
            return FileServiceFactory.getAttachmentFileService().getInputStream(filePath);
        }
        int at = filePath.indexOf(TEMP_URL);
        String url = at >= 0 ? filePath.substring(at) : TEMP_URL + filePath;
        return tempFileCache().getInputStream(url);
    }

    /** Normalises a local path; refuses paths that climb out of their root. */
    public static String normalize(String fileName) {
        if (fileName == null) {
            return null;
        }
        String n = FilenameUtils.normalize(fileName);
        if (n == null) {
            throw new IllegalArgumentException("illegal file path: " + fileName);
        }
        return n;
    }

    private static TempFileCache tempFileCache() {
        return CacheFactory.getCommonCacheFactory().getTempFileCache();
    }
}
