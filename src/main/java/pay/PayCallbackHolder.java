/*
 * Lets the screen that receives the payment result reach the callback of the payment that started
 * it.
 */
package pay;

/**
 * Holds the callback of the WeChat payment under way, for the screen WeChat answers to.
 */
public class PayCallbackHolder {

    /**
     * One static slot: a new payment replaces the previous callback, and a failed send leaves it
     * null.
     */
    private static PayCallback callback;

    public static PayCallback getCallback() {
        return callback;
    }

    public static void setCallback(PayCallback payCallback) {
        callback = payCallback;
    }

    public interface PayCallback {
        void onSuccess();

        void onFailure();

        void onCancel();
    }
}
