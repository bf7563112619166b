/*
 * Receives player lifecycle events for pause, resume and stop, all without arguments.
 */
package app.callback;

public interface PlayerCallback {
    void onPause();

    void onResume();

    void onStop();
}
