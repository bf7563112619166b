/*
 * Fetches articles and categories from the server and hands parsed results to a ResponseCallback.
 * Most methods share one shape: format an endpoint URL, issue $.get and parse the body with
 * ApiResponse.parse. They then answer with replyObject on success, replyError with the server
 * message on a failed result, or replyEmpty when the request itself fails. Several methods first
 * replay a body stored under the URL key via $.prop, then refresh from the network and store the
 * new body. Callers must therefore accept a second reply on the same callback. Only loadPost
 * switches endpoint by login state.
 */
package app.account;

import app.model.ApiResponse;
import app.model.Category;
import app.model.Post;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.api.ApiEndpoints;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.contract.v8.ArticleService;
import app.privacy.api.v8.AppConfig;

public class ServerApi extends AltRequestHelper implements ArticleService {

    public ServerApi(MQManager $) {
        super($);
    }

    @Override
    public void loadPost(String id, boolean cached, ResponseCallback callback) {
        AppConfig config = AltServiceFactory.create($).appSettings();
        // Built on every call but used only in the anonymous branch; the logged-in branch formats
        // its own userUrl from the same arguments.
        String url = $.util().str().format(ApiEndpoints.POST_URL, id, $.appVersion(), config.getChannel());

        if (AltServiceFactory.create($).accountService().isLoggedIn()) {
            final String userUrl = $.util().str().format(ApiEndpoints.POST_LOGGED_IN_URL, id, $.appVersion(), config.getChannel());

            // Unlike ConfigLoader.loadCourse, no flag records whether the cache replied; cached
            // and network results both go through plain replyObject.
            if (cached) {
                String cacheData = $.prop(userUrl, String.class);
                if ($.util().str().isNotBlank(cacheData)) {
                    ApiResponse result = ApiResponse.parse($, cacheData);
                    if (result.isSuccess()) {
                        ServerApi.this.replyObject(callback, result.parseData(Post.class));
                    }
                }
            }

            // The logged-in request goes through the inherited getPersisting helper with a
            // ResponseCallback. Its result arrives as a Response rather than raw text, and this
            // method writes nothing to $.prop on this path.
            getPersisting(userUrl, true, new ResponseCallback() {
                @Override
                public void onResult(Response response) {
                    if (response.isSuccess()) {
                        ApiResponse result = response.parse(ApiResponse.class);
                        if (result.isSuccess()) {
                            ServerApi.this.replyObject(callback, result.parseData(Post.class));
                        } else {
                            ServerApi.this.replyError(callback, result.getMessage());
                        }
                    } else {
                        ServerApi.this.replyError(callback, response.getError());
                    }
                }
            });
        } else {
            if (cached) {
                String cacheData = $.prop(url, String.class);
                if ($.util().str().isNotBlank(cacheData)) {
                    ApiResponse result = ApiResponse.parse($, cacheData);
                    if (result.isSuccess()) {
                        ServerApi.this.replyObject(callback, result.parseData(Post.class));
                    }
                }
            }
            $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult d) {
                    ApiResponse result = ApiResponse.parse($, d.getResult());
                    if (result.isSuccess()) {
                        // Stored only after a successful parse, so the next cached call replays
                        // the latest good body.
                        $.prop(url, d.getResult());
                        ServerApi.this.replyObject(callback, result.parseData(Post.class));
                    } else {
                        ServerApi.this.replyError(callback, result.getMessage());
                    }
                }

                @Override
                public void onFailure(MQHttpRequestManager.MQHttpResult d) {
                    // A network failure replies empty even if a cached post was already delivered.
                    ServerApi.this.replyEmpty(callback);
                }
            });
        }

    }

    /**
     * Arguments fill the template in the order type, page, size, category. Nothing is cached, so
     * each completed request gives one reply.
     */
    @Override
    public void loadPostsByType(String category, int type, int page, int size, final ResponseCallback callback) {
        String url = $.util().str().format(ApiEndpoints.POSTS_BY_TYPE_URL, type, page, size, category);
        $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult d) {
                ServerApi.this.replyEmpty(callback);
            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult d) {
                ApiResponse result = ApiResponse.parse($, d.getResult());
                if (result.isSuccess()) {
                    ServerApi.this.replyObject(callback, result.parseList(Post.class));
                } else {
                    ServerApi.this.replyError(callback, result.getMessage());
                }
            }
        });
    }

    /**
     * Single uncached request for a category's posts, parsed as a list of Post.
     */
    @Override
    public void loadPosts(String category, final ResponseCallback callback) {
        String url = $.util().str().format(ApiEndpoints.POSTS_URL, category);
        $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult d) {
                ServerApi.this.replyEmpty(callback);
            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult d) {
                ApiResponse result = ApiResponse.parse($, d.getResult());
                if (result.isSuccess()) {
                    ServerApi.this.replyObject(callback, result.parseList(Post.class));
                } else {
                    ServerApi.this.replyError(callback, result.getMessage());
                }
            }
        });
    }

    @Override
    public void loadPostPage(String category, final int page, int pageSize, final ResponseCallback callback) {
        final String url = $.util().str().format(ApiEndpoints.POST_PAGE_URL, page, pageSize, category);

        // Only the first page is cached. For page 1 a stored body is replayed before the request
        // and overwritten on success. Later pages, say page 2 with pageSize 20, always wait for
        // the network and reply once.
        if (page == 1) {
            String cacheData = $.prop(url, String.class);
            if ($.util().str().isNotBlank(cacheData)) {
                ApiResponse result = ApiResponse.parse($, cacheData);
                if (result.isSuccess()) {
                    ServerApi.this.replyObject(callback, result.parseList(Post.class));
                }
            }
        }

        $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult d) {
                ApiResponse result = ApiResponse.parse($, d.getResult());
                if (result.isSuccess()) {
                    if (page == 1) {
                        $.prop(url, d.getResult());
                    }
                    ServerApi.this.replyObject(callback, result.parseList(Post.class));
                } else {
                    ServerApi.this.replyError(callback, result.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult d) {
                ServerApi.this.replyEmpty(callback);
            }
        });
    }

    @Override
    public void loadFirstPosts(String category, int size, final ResponseCallback callback) {
        // Always reads and refreshes the store, since there is no cached parameter. The key is the
        // full URL, so each size and category pair has its own entry.
        final String url = $.util().str().format(ApiEndpoints.FIRST_POSTS_URL, size, category);

        String cacheData = $.prop(url, String.class);
        if ($.util().str().isNotBlank(cacheData)) {
            ApiResponse result = ApiResponse.parse($, cacheData);
            if (result.isSuccess()) {
                ServerApi.this.replyObject(callback, result.parseList(Post.class));
            }
        }

        $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult d) {
                ApiResponse result = ApiResponse.parse($, d.getResult());
                if (result.isSuccess()) {
                    $.prop(url, d.getResult());
                    ServerApi.this.replyObject(callback, result.parseList(Post.class));
                } else {
                    ServerApi.this.replyError(callback, result.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult d) {
                ServerApi.this.replyEmpty(callback);
            }
        });
    }

    @Override
    public void loadSubcategories(int parentId, final ResponseCallback callback) {
        // Same uncached request shape, but the list is parsed as Category instead of Post.
        final String url = $.util().str().format(ApiEndpoints.SUBCATEGORIES_URL, parentId);
        $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult d) {
                ServerApi.this.replyEmpty(callback);
            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult d) {
                ApiResponse result = ApiResponse.parse($, d.getResult());
                if (result.isSuccess()) {
                    ServerApi.this.replyObject(callback, result.parseList(Category.class));
                } else {
                    ServerApi.this.replyError(callback, result.getMessage());
                }
            }
        });
    }

    /**
     * Fire-and-forget: both listener methods are empty, so the caller gets no result and the
     * outcome of the request is ignored.
     */
    @Override
    public void report(String postId) {
        String url = $.util().str().format(ApiEndpoints.REPORT_URL, postId);
        $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult d) {

            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult d) {

            }
        });
    }

}
