/*
 * Builds the outcome a v8 service passes to its ResponseCallback, with the same factories and
 * flags as the v7 ApiResponse. success and error are set independently: empty and failure leave
 * both false, and error sets only error. getObject and parse are aliases of getData.
 */
package app.response.v8;

/**
 * Result handed to a ResponseCallback by the v8 services: success flag, message and data.
 */
public class Response {

    boolean success;
    boolean error;
    boolean firstLoad;
    String message;
    Object data;

    /**
     * The constructor is package-private, so code outside app.response.v8 must use the static
     * factories.
     */
    Response(boolean success, boolean error, String message, Object data) {
        this.success = success;
        this.error = error;
        this.message = message;
        this.data = data;
    }

    public static Response nullValue() {
        return new Response(true, false, null, null);
    }

    // transport failure: no reply from the server
    public static Response empty() {
        return new Response(false, false, "网络连接失败，请检查网络后重试", null);
    }

    public static Response error(String error) {
        return new Response(false, true, error, null);
    }

    public static Response message(String message) {
        return new Response(true, false, message, null);
    }

    public static Response success(Object data) {
        return new Response(true, false, null, data);
    }

    public static Response success() {
        return nullValue();
    }

    public static Response failure(String message) {
        return new Response(false, false, message, null);
    }

    /**
     * Sets firstLoad after construction; every other factory leaves it false.
     */
    public static Response successFlagged(Object data, boolean firstLoad) {
        Response response = success(data);
        response.firstLoad = firstLoad;
        return response;
    }

    public static Response ofString(String message) {
        return failure(message);
    }

    /**
     * Only code 1 yields success. Code 0 keeps the message and data but reports success false, and
     * error stays false.
     */
    public static Response of(Object data, String message, int code) {
        return new Response(code == 1, false, message, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        return error;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return getMessage();
    }

    /**
     * No conversion happens; clazz only binds T. A mismatched type shows up as a
     * ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(Class<T> clazz) {
        return (T) data;
    }

    public <T> T getObject(Class<T> clazz) {
        return getData(clazz);
    }

    public <T> T parse(Class<T> clazz) {
        return getData(clazz);
    }
}
