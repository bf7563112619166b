/*
 * Declares the v7 content calls: post detail, post lists by page, size or type, subcategories and
 * a hit report. Results arrive through ApiCallback, except reportHit, which takes no callback, so
 * its caller gets no result or error.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Content of the v7 stack: post detail, post lists, categories and the hit counter.
 */
public interface ApiService {
    void loadArticle(String id, boolean loadCache, ApiCallback callback);

    void loadCategories(int id, ApiCallback callback);

    void loadArticles(String key, int page, ApiCallback callback);

    void loadArticlePage(String key, int page, int pageSize, ApiCallback callback);

    void loadArticlesByType(String key, int type, int page, int pageSize, ApiCallback callback);

    void reportHit(String id);
}
