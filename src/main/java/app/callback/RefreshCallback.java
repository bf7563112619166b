package app.callback;

import z6.ResultCallback;

/**
 * A single refresh request; completion is reported through the callback.
 */
public interface RefreshCallback {
    void onRefresh(ResultCallback callback);
}
