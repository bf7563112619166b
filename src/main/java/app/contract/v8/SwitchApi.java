/*
 * Declares loading a course by id for the player, with a cached flag.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Course detail for the player (v8).
 */
public interface SwitchApi {
    void loadCourse(String courseId, boolean cached, ResponseCallback callback);
}
