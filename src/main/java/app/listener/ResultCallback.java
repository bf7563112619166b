/*
 * Adapts the v7 callback so that replies arrive as an ApiResult.
 */
package app.listener;

import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;
import app.result.ApiResult;

/**
 * Callback of the app.service set: a v7 ApiCallback that reads the reply as an ApiResult.
 */
public interface ResultCallback extends ApiCallback {

    void onResult(ApiResult result);

    /**
     * Wraps each ApiResponse in a new ApiResult, so implementers override only the ApiResult
     * overload while services can still call it as a plain ApiCallback.
     */
    @Override
    default void onResult(ApiResponse response) {
        onResult(new ApiResult(response));
    }
}
