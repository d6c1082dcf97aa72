// Stand-in for the print API's file storage kind: "1" file (attachment) service, "2" temp-file cache with a timeout in seconds.
package kd.bos.print.api;

public enum FileStorageType {
    ATTACHMENT_FILE("1", 0), TEMP_FILE("2", 7200);
    private final String code;
    private final int timeout;
    FileStorageType(String code, int timeout) { this.code = code; this.timeout = timeout; }
    public String getCode() { return code; }
    public int getTimeout() { return timeout; }
}
