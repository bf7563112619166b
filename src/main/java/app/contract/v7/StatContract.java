/*
 * Declares v7 analytics calls, which return nothing and take no callback.
 */
package app.contract.v7;

/**
 * Analytics of the v7 stack.
 */
public interface StatContract {
    void trackEvent(String id, String value);

    void trackPage(String id, String value);

    void trackError(String apiId, String errorMsg);

    void recordHomeVisit();
}
