package app.callback;

import com.valsanor.gtedu.model.response.ArticleModel;

import z6.ResultCallback;

/**
 * Article clicks and load-more requests, each answered through the callback.
 */
public interface ArticleListener {
    void onArticleClick(ArticleModel article, ResultCallback callback);

    void onLoadMore(ResultCallback callback);
}
