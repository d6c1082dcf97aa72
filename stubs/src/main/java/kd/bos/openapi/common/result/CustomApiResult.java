// Stand-in for the platform's OpenAPI result: status, errorCode, message, data (fastjson-serialisable).
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {
    private boolean status;
    private String errorCode;
    private String message;
    private T data;

    public static <T> CustomApiResult<T> success(T data) {
        CustomApiResult<T> r = new CustomApiResult<>();
        r.status = true;
        r.errorCode = "0";
        r.data = data;
        return r;
    }

    public static <T> CustomApiResult<T> fail(String errorCode, String message) {
        CustomApiResult<T> r = new CustomApiResult<>();
        r.errorCode = errorCode;
        r.message = message;
        return r;
    }

    public boolean getStatus() { return status; }

    public String getErrorCode() { return errorCode; }

    public String getMessage() { return message; }

    public T getData() { return data; }
}
