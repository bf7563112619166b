/*
 * Handles a click on an article and requests for more articles, each reported through a
 * ResultCallback.
 */
package app.callback;

import app.model.Post;

import app.listener.ResultCallback;

public interface ArticleListener {
    void onArticleClick(Post article, ResultCallback callback);

    void onLoadMore(ResultCallback callback);
}
