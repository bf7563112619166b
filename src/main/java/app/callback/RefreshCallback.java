/*
 * A single refresh request whose outcome is reported through a ResultCallback.
 */
package app.callback;

import app.listener.ResultCallback;

public interface RefreshCallback {
    void onRefresh(ResultCallback callback);
}
