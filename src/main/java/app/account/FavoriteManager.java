/*
 * Adds, removes and lists a user's favourite posts. collect and uncollect choose a store from the
 * app config. With a config that is not in review they call the server. Otherwise, including when
 * no config is loaded, they work on the local Favorite table and reply success at once. Server
 * replies are unwrapped the same way throughout: a transport failure gives response.getError(), a
 * failed ApiResponse gives its message, and a success gives its message or parsed data.
 */
package app.account;

import app.model.ApiResponse;
import app.model.AppConfig;
import app.model.Post;
import app.model.PostItem;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.api.ApiEndpoints;
import java.util.HashMap;
import m.query.main.MQManager;
import app.callback.v8.ResponseCallback;
import app.response.v8.Response;
import app.contract.v8.AccountService;
import app.contract.v8.CollectService;
import db.Favorite;

public class FavoriteManager extends AltRequestHelper implements CollectService {

    public FavoriteManager(MQManager $) {
        super($);
    }

    @Override
    public void collect(Post post, final ResponseCallback callback) {
        app.privacy.api.v8.AppConfig settings = AltServiceFactory.create($).appSettings();
        AppConfig config = settings.getConfig();

        if (config != null && !config.isReview()) {
            addFavorite(post.getPostId(), callback);
        } else {
            // Saves only when the post is not stored yet, so collecting twice keeps one row and
            // still reports success.
            if (Favorite.find(post.getPostId()) == null) {
                Favorite.save(post.toFavorite());
            }
            replyMessage(callback, "收藏成功，是时候学习心的技术了~");
        }
    }

    /**
     * Public entry for the server path of collect, taking a bare post id instead of a Post.
     */
    public void addFavorite(final String postId, final ResponseCallback callback) {
        AccountService settings = AltServiceFactory.create($).accountService();
        // ensureLoggedIn gates the request; when it returns false no request is sent and the
        // callback gets an error at once.
        if (settings.ensureLoggedIn()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", postId);
            post(ApiEndpoints.ADD_FAVORITE_URL, params, new ResponseCallback() {
                @Override
                public void onResult(Response response) {
                    if (response.isSuccess()) {
                        ApiResponse result = response.parse(ApiResponse.class);
                        if (result.isSuccess()) {
                            FavoriteManager.this.replyMessage(callback, result.getMessage());
                        } else {
                            FavoriteManager.this.replyError(callback, result.getMessage());
                        }
                    } else {
                        FavoriteManager.this.replyError(callback, response.getError());
                    }
                }
            });
        } else {
            replyError(callback, "请先登陆");
        }
    }

    @Override
    public void uncollect(final String postId, final ResponseCallback callback) {
        app.privacy.api.v8.AppConfig settings = AltServiceFactory.create($).appSettings();
        AppConfig config = settings.getConfig();

        // Unlike addFavorite, this server path posts without a login check.
        if (config != null && !config.isReview()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", postId);
            post(ApiEndpoints.UNCOLLECT_URL, params, new ResponseCallback() {
                @Override
                public void onResult(Response response) {
                    if (response.isSuccess()) {
                        ApiResponse result = response.parse(ApiResponse.class);
                        if (result.isSuccess()) {
                            FavoriteManager.this.replyMessage(callback, result.getMessage());
                        } else {
                            FavoriteManager.this.replyError(callback, result.getMessage());
                        }
                    } else {
                        FavoriteManager.this.replyError(callback, response.getError());
                    }
                }
            });
        } else {
            // Local removal replies success without checking whether the post was stored.
            Favorite.remove(postId);
            replyMessage(callback, "已从收藏夹删除");
        }

    }

    @Override
    public void loadFavorites(int page, int pageSize, final ResponseCallback callback) {
        // page and pageSize go straight into the URL template with no range check here; the reply
        // is a list of PostItem rather than Post.
        String url = $.util().str().format(ApiEndpoints.FAVORITE_LIST_URL, page, pageSize);
        get(url, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    ApiResponse result = response.parse(ApiResponse.class);
                    if (result.isSuccess()) {
                        FavoriteManager.this.replyObject(callback, result.parseList(PostItem.class));
                    } else {
                        FavoriteManager.this.replyError(callback, result.getMessage());
                    }
                } else {
                    FavoriteManager.this.replyError(callback, response.getError());
                }
            }
        });
    }
}
