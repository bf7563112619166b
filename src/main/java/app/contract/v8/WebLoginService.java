/*
 * Declares loading one downloadable resource by id through ResponseCallback.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Downloadable resource detail (v8).
 */
public interface WebLoginService {
    void loadResource(String id, ResponseCallback callback);
}
