// Stand-in for the print engine's exception: an error code ("4" template, "5" client/printer, ...) and a message.
package kd.bos.print.core.exception;

public class PrintException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final String code;

    public PrintException(String code, String message) {
        super(message);
        this.code = code;
    }

    public PrintException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() { return code; }
}
