package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Posts and categories (v8).
 */
public interface ArticleService {
    void loadCachedData(String id, boolean cached, ResponseCallback callback);

    void fetchList(String category, int type, int page, int size, ResponseCallback callback);

    void fetchDetail(String category, ResponseCallback callback);

    void loadPage(String category, int page, int pageSize, ResponseCallback callback);

    void fetchItems(String category, int size, ResponseCallback callback);

    void fetchItem(int parentId, ResponseCallback callback);

    void report(String postId);
}
