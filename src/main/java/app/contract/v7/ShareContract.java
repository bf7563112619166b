/*
 * Declares sharing of a Post and of the app, each answering through ApiCallback.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;
import app.model.Post;

/**
 * Sharing of articles and of the app.
 */
public interface ShareContract {
    void shareArticle(Post course, ApiCallback callback);

    void shareApp(ApiCallback callback);
}
