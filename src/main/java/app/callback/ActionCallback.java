package app.callback;

import app.listener.ResultCallback;

/**
 * Control actions, each reporting its outcome through a ResultCallback; failures arrive as text
 * through onError.
 */
public interface ActionCallback {
    void onToggle(String cid, boolean default_value, ResultCallback callback);

    void onSelect(int id, ResultCallback callback);

    void onRangeChange(String cid, int min, int max, int default_value, ResultCallback callback);

    void onChange(String cid, int default_value, ResultCallback callback);

    void onCount(String cid, int max, int default_value, ResultCallback callback);

    void onError(String error);
}
