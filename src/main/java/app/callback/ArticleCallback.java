package app.callback;

import com.valsanor.gtedu.model.response.ArticleModel;

import z6.ResultCallback;

/**
 * Article events: page loads by chapter and index, opening by id, or by model.
 */
public interface ArticleCallback {
    void onPageLoaded(int chapterNo, int index, ResultCallback callback);

    void onOpenArticle(String id, ResultCallback callback);

    void onArticle(ArticleModel article, ResultCallback callback);
}
