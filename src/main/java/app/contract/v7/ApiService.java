package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Content of the v7 stack: post detail, post lists, categories and the hit counter.
 */
public interface ApiService {
    void loadConfig(String id, boolean loadCache, ApiCallback callback);

    void loadById(int id, ApiCallback callback);

    void loadByKey(String key, int page, ApiCallback callback);

    void loadPaged(String key, int page, int pageSize, ApiCallback callback);

    void loadByRange(String key, int type, int page, int pageSize, ApiCallback callback);

    void reportEvent(String id);
}
