/*
 * Declares loading one resource by id, answered through ApiCallback.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Detail of a downloadable resource.
 */
public interface ShareLinkContract {
    void loadResource(String id, ApiCallback callback);
}
