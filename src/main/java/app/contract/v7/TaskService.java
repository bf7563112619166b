package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Coin tasks: the daily and new-user lists, and completing a task.
 */
public interface TaskService {
    void getVipProducts(ApiCallback callback);

    void getProducts(ApiCallback callback);

    void getStoreGrade(ApiCallback callback);

    void queryByKey(String key, ApiCallback callback);
}
