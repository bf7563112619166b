/*
 * Fetches article details, article lists and category lists from the server, parses each reply
 * into an ApiResponse and passes the outcome to a ResultCallback through the BaseService helpers.
 * Each request formats an ApiUrls template with its arguments. The detail and page-list methods
 * can first deliver a reply cached under that exact URL through manager.prop. The GET then runs
 * regardless, and a successful reply may be written back under the same URL. Because the cached
 * and network results go to the same callback, one call can produce two successes. The detail
 * lookup uses a separate URL and request helper when the account is logged in.
 */
package app.service;

import app.model.Post;
import app.model.Category;
import app.model.ApiResponse;

import app.base.BaseService;
import app.base.ServiceFactory;
import app.callback.ActionCallback;
import app.config.ApiUrls;
import app.listener.ResultCallback;
import app.result.ApiResult;
import app.privacy.api.v7.AppSettings;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager.MQHttpRequestListener;
import m.query.manager.MQHttpRequestManager.MQHttpResult;

/**
 * 文章服务
 *
 */
public class ArticleService extends BaseService implements ActionCallback {

    public ArticleService(MQManager manager) {
        super(manager);
    }

    /**
     * Loads one article's details using a URL built from id, app version and channel. Logged-in
     * users get the authenticated template sent through requestGetWithFlag. Everyone else gets the
     * public template sent through a plain manager.get.
     */
    @Override
    public void onToggle(String id, boolean cached, final ResultCallback resultCallback) {

        AppSettings appEnvironment = ServiceFactory.create(manager).appSettings();

        String url = manager.util().str().format(ApiUrls.ARTICLE_DETAIL, id, manager.appVersion(), appEnvironment.getChannel());

        if (ServiceFactory.create(manager).accountService().isLoggedIn()) {

            // 已经登录了，地址需要修改
            String urlLogin = manager.util().str().format(ApiUrls.ARTICLE_DETAIL_AUTH, id, manager.appVersion(), appEnvironment.getChannel());

            // With cached true, a blank cached string or an unsuccessful cached reply is skipped
            // silently, so only the network result reaches the callback. A successful cached reply
            // is delivered at once, and the request below is still sent.
            if (cached) {
                String result = manager.prop(urlLogin, String.class);
                if (manager.util().str().isNotBlank(result)) {
                    ApiResponse response = ApiResponse.parse(manager, result);
                    if (response.isSuccess()) {
                        callBackSuccessResult(resultCallback, response.parseData(Post.class));
                    }
                }
            }

            // Sent whether or not the cache hit, so a cached Post can be followed by a fresh one,
            // or by an error callback if the request fails. This branch never writes manager.prop
            // itself.
            requestGetWithFlag(urlLogin, true, new ResultCallback() {
                @Override
                public void onResult(ApiResult apiResult) {
                    if (apiResult.isOk()) {
                        ApiResponse responseApiModel = apiResult.toObject( ApiResponse.class);
                        if (responseApiModel.isSuccess()) {
                            callBackSuccessResult(resultCallback,responseApiModel.parseData(Post.class));
                        } else{
                            callBackError(resultCallback,responseApiModel.getMessage());
                        }
                    } else {
                        // Transport failures here carry the ApiResult's own message, while the
                        // guest path below reports them through callBackRequestFailure instead.
                        callBackError(resultCallback, apiResult.getErrorMessage());
                    }
                }
            });

        } else {


            if (cached) {
                String data = manager.prop(url, String.class);
                if (manager.util().str().isNotBlank(data)) {
                    ApiResponse response = ApiResponse.parse(manager, data);
                    if (response.isSuccess()) {
                        callBackSuccessResult(resultCallback, response.parseData(Post.class));
                    }
                }
            }


            // The raw body is stored under url only after the parsed response reports success. An
            // error reply therefore never replaces a good cache entry.
            manager.get(url, new MQHttpRequestListener() {
                @Override
                public void onSuccess(MQHttpResult result) {
                    ApiResponse response = ApiResponse.parse(manager, result.getResult());
                    if (response.isSuccess() == true) {
                        manager.prop(url, result.getResult());
                        callBackSuccessResult(resultCallback, response.parseData(Post.class));
                    } else {
                        callBackError(resultCallback, response.getMessage());
                    }
                }

                @Override
                public void onFailure(MQHttpResult result) {
                    callBackRequestFailure(resultCallback);
                }
            });
        }
    }


    /**
     * Loads the category list for the given id without reading or writing any cache, and parses
     * the data as a list of Category rather than Post.
     */
    @Override
    public void onSelect(int id, final ResultCallback resultCallback) {

        String url = manager.util().str().format(ApiUrls.CATEGORY_LIST, id);

        manager.get(url, new MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess() == true) {
                    callBackSuccessResult(resultCallback, response.parseList(Category.class));
                } else {
                    callBackError(resultCallback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpResult result) {
                callBackRequestFailure(resultCallback);
            }
        });
    }

    /**
     * Filtered article list. The category is formatted into the URL as given, and no cache is read
     * or written.
     */
    @Override
    public void onRangeChange(String category, int type, int page, int pageSize, final ResultCallback resultCallback) {

        String url = manager.util().str().format(ApiUrls.ARTICLE_LIST_FILTERED, type, page, pageSize, category);

        manager.get(url, new MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess() == true) {
                    callBackSuccessResult(resultCallback, response.parseList(Post.class));
                } else {
                    callBackError(resultCallback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpResult result) {
                callBackRequestFailure(resultCallback);
            }
        });
    }


    /**
     * Loads one page of a category's article list. Unlike onCount, the cache is read and written
     * for every page. For page 3 of a category, the URL formatted with 3 and that category is the
     * key for both the read and the write.
     */
    @Override
    public void onChange(final String category, int page, final ResultCallback resultCallback) {

        // The URL is final so the anonymous listener can reuse it as the cache key when it stores
        // the reply.
        final String url = manager.util().str().format(ApiUrls.ARTICLE_LIST_BY_PAGE, page, category);

        String cacheData = manager.prop(url, String.class);

        if (manager.util().str().isNotBlank(cacheData)) {
            ApiResponse response = ApiResponse.parse(manager, cacheData);
            if (response.isSuccess()) {
                callBackSuccessResult(resultCallback, response.parseList(Post.class));
            }
        }

        manager.get(url, new MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess() == true) {
                    manager.prop(url, result.getResult());
                    callBackSuccessResult(resultCallback, response.parseList(Post.class));
                } else {
                    callBackError(resultCallback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpResult result) {
                callBackRequestFailure(resultCallback);
            }
        });
    }

    /**
     * Only page 1 uses the cache, for both reading and storing. Every other page always goes
     * straight to the network.
     */
    @Override
    public void onCount(String category, final int page, int pageSize, final ResultCallback resultCallback) {

        // page is final because the listener tests it again to decide whether to store the reply.
        final String url = manager.util().str().format(ApiUrls.ARTICLE_LIST_PAGED, page, pageSize, category);

        // 仅 page 为 1 时读写缓存
        if(page == 1){

            String cacheData = manager.prop(url,String.class);

            if(manager.util().str().isNotBlank(cacheData)){
                ApiResponse response = ApiResponse.parse(manager,cacheData);
                if(response.isSuccess()){
                    callBackSuccessResult(resultCallback,response.parseList(Post.class));
                }
            }
        }

        manager.get(url, new MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess() == true) {

                    // This repeats the page == 1 test used for the read. Page 2 or later never
                    // stores anything, and page 1 refreshes its entry after each successful
                    // response.
                    if(page == 1) {
                        manager.prop(url, result.getResult());
                    }

                    callBackSuccessResult(resultCallback, response.parseList(Post.class));
                } else {
                    callBackError(resultCallback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpResult result) {
                callBackRequestFailure(resultCallback);
            }
        });
    }

    /**
     * Sends a view request for the article id. Both listener methods are empty, so the outcome is
     * discarded and the method gives callers no result.
     */
    @Override
    public void onError(String id) {
        String url = manager.util().str().format(ApiUrls.ARTICLE_VIEW, id);


        manager.get(url, new MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpResult result) {

            }

            @Override
            public void onFailure(MQHttpResult result) {

            }
        });
    }


}
