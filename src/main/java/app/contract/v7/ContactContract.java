/*
 * Declares the customer-service contact actions, none of which returns a result.
 */
package app.contract.v7;

/**
 * Customer service contact.
 */
public interface ContactContract {
    void contactViaWeChat();

    void contactViaQQ();

    void openServiceChat();
}
