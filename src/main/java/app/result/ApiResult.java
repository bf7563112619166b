/*
 * Wraps a v7 ApiResponse and forwards to it: isOk reads the success flag, toObject the data cast,
 * and getErrorMessage the message, whatever kind of response was wrapped.
 */
package app.result;

import app.response.v7.ApiResponse;

/**
 * The v7 ApiResponse under the names the app.service set reads it by.
 */
public class ApiResult {

    final ApiResponse response;

    public ApiResult(ApiResponse response) {
        this.response = response;
    }

    public boolean isOk() {
        return response.isSuccess();
    }

    public <T> T toObject(Class<T> clazz) {
        return response.getData(clazz);
    }

    public String getErrorMessage() {
        return response.getMessage();
    }
}
