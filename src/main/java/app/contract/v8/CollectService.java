/*
 * Declares v8 favourites: collect takes the whole Post, uncollect only its id, and the list is
 * paged.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;
import app.model.Post;

/**
 * Favourites (v8).
 */
public interface CollectService {
    void collect(Post post, ResponseCallback callback);

    void uncollect(String postId, ResponseCallback callback);

    void loadFavorites(int page, int pageSize, ResponseCallback callback);
}
