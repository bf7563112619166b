package app.callback;

import app.model.Post;

import app.listener.ResultCallback;

/**
 * Article events: page loads by page and page size, removal by id, or adding by model.
 */
public interface ArticleCallback {
    void onPageLoaded(int page, int pageSize, ResultCallback callback);

    void removeCollection(String id, ResultCallback callback);

    void onArticle(Post article, ResultCallback callback);
}
