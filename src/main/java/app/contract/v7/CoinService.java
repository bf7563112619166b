/*
 * Declares the v7 store calls: product and reward lists, orders, exchanges and unlocks, each
 * answering through ApiCallback.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Products, orders and the coin / 资源币 exchanges of the v7 stack.
 */
public interface CoinService {
    void loadRechargeList(ApiCallback callback);

    void loadVipList(ApiCallback callback);

    void loadMainList(ApiCallback callback);

    void loadExchangeList(ApiCallback callback);

    /**
     * Order creation and the exchanges take an action string, while buyResource and unlockCourse
     * take the id of the item.
     */
    void createOrder(String action, ApiCallback callback);

    void loadOrder(String id, ApiCallback callback);

    void exchangeVip(String action, ApiCallback callback);

    void exchangeDownloadCoin(String action, ApiCallback callback);

    void buyResource(String id, ApiCallback callback);

    void unlockCourse(String id, ApiCallback callback);
}
