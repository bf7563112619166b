/*
 * Declares sharing the app through a dialog and sharing one Post, each answering through
 * ResponseCallback.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;
import app.model.Post;

/**
 * Sharing the app and articles (v8).
 */
public interface ShareService {
    void showShareDialog(ResponseCallback callback);

    void shareArticle(Post post, ResponseCallback callback);
}
