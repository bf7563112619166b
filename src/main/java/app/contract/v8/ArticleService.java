/*
 * Declares the v8 post and category calls, none of which returns a value. Their parameters line up
 * with the ApiEndpoints post templates but sometimes in another order: loadFirstPosts takes
 * category then size, while FIRST_POSTS_URL expects size in {0} and category in {1}.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Posts and categories (v8).
 */
public interface ArticleService {
    void loadPost(String id, boolean cached, ResponseCallback callback);

    void loadPostsByType(String category, int type, int page, int size, ResponseCallback callback);

    void loadPosts(String category, ResponseCallback callback);

    void loadPostPage(String category, int page, int pageSize, ResponseCallback callback);

    void loadFirstPosts(String category, int size, ResponseCallback callback);

    void loadSubcategories(int parentId, ResponseCallback callback);

    void report(String postId);
}
