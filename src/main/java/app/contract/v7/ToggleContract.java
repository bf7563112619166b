/*
 * Declares loading a course by id for the player, with a loadCache flag.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Course detail for the player screen.
 */
public interface ToggleContract {
    void loadCourse(String id, boolean loadCache, ApiCallback callback);
}
