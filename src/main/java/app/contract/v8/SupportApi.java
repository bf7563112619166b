/*
 * Declares the v8 customer-service contact actions, none with a result.
 */
package app.contract.v8;

/**
 * Customer service (v8).
 */
public interface SupportApi {
    void contactWechat();

    void openCustomerService();

    void contactQq();
}
