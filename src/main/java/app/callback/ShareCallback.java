/*
 * Share-panel events: cancel, and open, copy or report, each with a type string.
 */
package app.callback;

public interface ShareCallback {
    void onCancel();

    void onOpen(String type, String arg);

    void onCopy(String type, String arg);

    void onReport(String type, String reason);
}
