// Stand-in for the print engine's file storage type: code ("1" file server, "2" temp file) and temp-file timeout (s).
package kd.bos.print.core.execute;

public class PFileStorageType {
    private final String code;
    private final int timeout;

    public PFileStorageType(String code, int timeout) {
        this.code = code;
        this.timeout = timeout;
    }

    public String getCode() { return code; }
    public int getTimeout() { return timeout; }
}
