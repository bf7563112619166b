/*
 * Defines the single method through which v7 services deliver an ApiResponse.
 */
package app.callback.v7;

import app.response.v7.ApiResponse;

/**
 * Receives the result of a v7 service call.
 */
public interface ApiCallback {
    void onResult(ApiResponse response);
}
