/*
 * Defines the single method through which v8 services deliver a Response.
 */
package app.callback.v8;

import app.response.v8.Response;

/**
 * Receives the result of a v8 service call.
 */
public interface ResponseCallback {
    void onResult(Response response);
}
