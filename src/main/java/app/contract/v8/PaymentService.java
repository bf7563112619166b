/*
 * Declares the v8 store calls, each answering through ResponseCallback. Calls that act take an
 * action string, likePost and loadDetail take an id, and the category, list and feed loads take
 * nothing.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Products, orders, exchanges and unlocks (v8).
 */
public interface PaymentService {
    void loadCategories(ResponseCallback callback);

    void loadActionData(String action, ResponseCallback callback);

    void loadList(ResponseCallback callback);

    void updateStatus(String action, ResponseCallback callback);

    void requestAction(String action, ResponseCallback callback);

    void likePost(String postId, ResponseCallback callback);

    void loadFeed(ResponseCallback callback);

    void loadScoreFeed(ResponseCallback callback);

    void removeItem(String action, ResponseCallback callback);

    void loadDetail(String id, ResponseCallback callback);
}
