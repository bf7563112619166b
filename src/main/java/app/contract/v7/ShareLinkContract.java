package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Detail of a downloadable resource.
 */
public interface ShareLinkContract {
    void fetchShareLink(String id, ApiCallback callback);
}
