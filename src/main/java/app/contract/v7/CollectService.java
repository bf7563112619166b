/*
 * Declares v7 favourites: adding takes the whole Post while removing takes only its id, and the
 * list is paged by page and pageSize.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;
import app.model.Post;

/**
 * Favourites of the v7 stack.
 */
public interface CollectService {
    void addFavorite(Post base, ApiCallback callback);

    void removeFavorite(String id, ApiCallback callback);

    void loadList(int page, int pageSize, ApiCallback callback);
}
