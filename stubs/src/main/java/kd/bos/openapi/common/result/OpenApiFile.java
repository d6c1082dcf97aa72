// Stand-in for the platform's OpenAPI file result: a file's name, content type, download flag and bytes.
package kd.bos.openapi.common.result;

public class OpenApiFile {
    private final String fileName;
    private final String contentType;
    private final boolean download;
    private final byte[] data;

    public OpenApiFile(String fileName, String contentType, boolean download, byte[] data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.download = download;
        this.data = data;
    }

    public String getFileName() { return fileName; }

    public String getContentType() { return contentType; }

    public boolean isDownload() { return download; }

    public byte[] getData() { return data; }
}
