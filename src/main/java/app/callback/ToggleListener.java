/*
 * Toggles an item by string id to a selected state, reporting through a ResultCallback.
 */
package app.callback;

import app.listener.ResultCallback;

public interface ToggleListener {
    void onToggle(String id, boolean selected, ResultCallback callback);
}
