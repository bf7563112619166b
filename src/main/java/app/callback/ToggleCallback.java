/*
 * Reports whether a toggle is enabled and resets it; neither method takes arguments.
 */
package app.callback;

public interface ToggleCallback {
    boolean isEnabled();

    void onReset();
}
