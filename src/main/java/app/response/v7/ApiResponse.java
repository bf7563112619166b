/*
 * Builds the outcome a v7 service passes to its ApiCallback. Static factories set the success and
 * error flags, the message and the data, and the getters read them back. The two flags are
 * independent: empty and failure leave both false, and error sets only error, so a false isSuccess
 * does not imply a true isError. Several readers are plain aliases of one another.
 */
package app.response.v7;

/**
 * Result handed to an ApiCallback by the v7 services: success flag, message and data.
 */
public class ApiResponse {

    boolean success;
    boolean error;
    boolean firstLoad;
    String message;
    Object data;

    /**
     * The constructor is package-private, so code outside app.response.v7 can only obtain
     * instances through the static factories.
     */
    ApiResponse(boolean success, boolean error, String message, Object data) {
        this.success = success;
        this.error = error;
        this.message = message;
        this.data = data;
    }

    public static ApiResponse nullValue() {
        return new ApiResponse(true, false, null, null);
    }

    // transport failure: no reply from the server
    public static ApiResponse empty() {
        return new ApiResponse(false, false, "网络连接失败，请检查网络后重试", null);
    }

    public static ApiResponse error(String error) {
        return new ApiResponse(false, true, error, null);
    }

    public static ApiResponse message(String message) {
        return new ApiResponse(true, false, message, null);
    }

    public static ApiResponse success(Object data) {
        return new ApiResponse(true, false, null, data);
    }

    public static ApiResponse success() {
        return nullValue();
    }

    public static ApiResponse failure(String message) {
        return new ApiResponse(false, false, message, null);
    }

    /**
     * firstLoad is set after construction, and it is the only field any factory changes that way.
     * Every other factory leaves it false.
     */
    public static ApiResponse successFlagged(Object data, boolean firstLoad) {
        ApiResponse response = success(data);
        response.firstLoad = firstLoad;
        return response;
    }

    public static ApiResponse ofString(String message) {
        return failure(message);
    }

    /**
     * Only code 1 counts as success. For example, code 0 or 2 gives success false with the message
     * and data kept and error left false.
     */
    public static ApiResponse of(Object data, String message, int code) {
        return new ApiResponse(code == 1, false, message, data);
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

    /**
     * Returns the same flag as isFirstLoad.
     */
    public boolean isInitial() {
        return firstLoad;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return getMessage();
    }

    /**
     * The Class argument only fixes T; nothing is converted. Because the cast is unchecked, a
     * wrong type surfaces as a ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(Class<T> clazz) {
        return (T) data;
    }

    public <T> T parse(Class<T> clazz) {
        return getData(clazz);
    }

    public <T> T toObject(Class<T> clazz) {
        return getData(clazz);
    }

    public <T> T get(Class<T> clazz) {
        return getData(clazz);
    }
}
