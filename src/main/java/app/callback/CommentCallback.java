/*
 * Comment operations: clearing, refreshing and loading more apply to the whole list, while like,
 * reply, delete, share and report take a comment id and submit takes the text.
 */
package app.callback;

import app.listener.ResultCallback;

public interface CommentCallback {

    void onClearComments(ResultCallback callback);

    void onLike(String commentId, ResultCallback resultCallback);

    void onReply(String commentId, ResultCallback callback);

    void onRefreshComments(ResultCallback callback);

    void onDelete(String commentId, ResultCallback callback);

    void onShare(String commentId, ResultCallback callback);

    void onReport(String commentId, ResultCallback callback);

    void onLoadMoreComments(ResultCallback callback);

    void onSubmit(String comment, ResultCallback callback);
}
