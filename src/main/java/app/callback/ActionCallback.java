/*
 * Actions for toggling by string id, selecting by int id, loading a category by range, page or
 * count, and reporting an error string.
 */
package app.callback;

import app.listener.ResultCallback;

public interface ActionCallback {
    void onToggle(String id, boolean cached, ResultCallback callback);

    void onSelect(int id, ResultCallback callback);

    void onRangeChange(String category, int type, int page, int pageSize, ResultCallback callback);

    void onChange(String category, int page, ResultCallback callback);

    void onCount(String category, int page, int pageSize, ResultCallback callback);

    void onError(String error);
}
