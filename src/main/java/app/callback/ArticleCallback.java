package app.callback;

import app.model.Post;

import app.listener.ResultCallback;

/**
 * Article events: page loads by chapter and index, removal by id, or adding by model.
 */
public interface ArticleCallback {
    void onPageLoaded(int chapterNo, int index, ResultCallback callback);

    void removeCollection(String id, ResultCallback callback);

    void onArticle(Post article, ResultCallback callback);
}
