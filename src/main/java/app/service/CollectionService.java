/*
 * Manages the user's article favorites, switching between a local store and the server.
 * onPageLoaded, removeCollection and onArticle each read the app config first. When the config is
 * null or in review mode, they work on local Favorite records and answer at once. Otherwise they
 * call ApiUrls endpoints and relay the parsed ApiResponse. addCollectionRemote always goes to the
 * server and is also the remote path of onArticle.
 */
package app.service;

import app.model.AppConfig;
import app.model.Post;
import app.model.PostItem;
import app.model.ApiResponse;

import java.util.HashMap;
import java.util.List;

import app.base.BaseService;
import app.base.ServiceFactory;
import app.callback.ArticleCallback;
import app.config.ApiUrls;
import app.listener.ResultCallback;
import app.result.ApiResult;
import m.query.main.MQManager;

/**
 * 收藏服务。
 *
 * 功能：
 * - 维护文章收藏集合：支持添加、取消与分页加载。
 *
 * 使用策略：
 * - 配置缺失或处于审核状态时使用本地收藏，否则调用远程接口。
 */
public class CollectionService extends BaseService implements ArticleCallback {


    /**
     * 构造函数。
     *
     * 参数：
     * - manager：MQManager，上下文管理器。
     */
    public CollectionService(MQManager manager) {
        super(manager);
    }


    /**
     * Like add and remove, a missing config or review mode reads the local store, one page of
     * pageSize items; otherwise the remote list is queried with page and pageSize.
     */
    @Override
    public void onPageLoaded(int page, int pageSize, final ResultCallback resultCallback) {

        AppConfig appConfigModel = ServiceFactory.create(manager).appSettings().getConfig();
        if (appConfigModel == null || appConfigModel.isReview()) {
            List<db.Favorite> local = db.Favorite.get();
            // The offset is (page - 1) * pageSize, with page 0 or less treated as page 1, clamped
            // to the list size. With 25 records, page 3 and pageSize 10 give from 20 and end
            // min(25, 30) = 25, so five records. Page 4 gives from 25 and an empty list.
            int from = Math.min(local.size(), Math.max(0, page - 1) * pageSize);
            // Local mode delivers a subList view of Favorite records, while the remote path below
            // delivers PostItem objects. Callers therefore receive different element types
            // depending on the mode.
            callBackSuccessResult(resultCallback, local.subList(from, Math.min(local.size(), from + pageSize)));
            return;
        }

        String url = manager.util()
                .str()
                .format(ApiUrls.COLLECTION_LIST, page, pageSize);
        // Remote pages are never cached. A failed request and an unsuccessful response both end in
        // callBackError, with different messages.
        requestGet(url, new ResultCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    ApiResponse responseApiModel = apiResult.toObject(ApiResponse.class);
                    if (responseApiModel.isSuccess()) {
                        List<PostItem> dataList = responseApiModel.parseList(PostItem.class);
                        callBackSuccessResult(resultCallback, dataList);
                    } else {
                        callBackError(resultCallback, responseApiModel.getMessage());
                    }
                } else {
                    callBackError(resultCallback, apiResult.getErrorMessage());
                }
            }
        });
    }

    /**
     * Adds a favorite on the server, sending post_id, without checking the config. It therefore
     * writes remotely even in review mode. On success the server's message, not a fixed text, goes
     * to callBackSuccess.
     */
    public void addCollectionRemote(String articleId, final ResultCallback resultCallback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("post_id", articleId);
        requestPost(ApiUrls.COLLECTION_ADD, params, new ResultCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    ApiResponse responseApiModel = apiResult.toObject(ApiResponse.class);
                    if (responseApiModel.isSuccess()) {
                        callBackSuccess(resultCallback, responseApiModel.getMessage());
                    } else {
                        callBackError(resultCallback, responseApiModel.getMessage());
                    }
                } else {
                    callBackError(resultCallback, apiResult.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void removeCollection(String articleId, final ResultCallback resultCallback) {

        AppConfig appConfigModel = ServiceFactory.create(manager).appSettings().getConfig();
        if (appConfigModel == null || appConfigModel.isReview()) {
            // 直接删除本地记录
            db.Favorite.remove(articleId);
            // Success is reported unconditionally, whether or not a record with this id existed.
            callBackSuccess(resultCallback, "已从收藏夹删除");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("post_id", articleId);
        requestPost(ApiUrls.COLLECTION_REMOVE, params, new ResultCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    ApiResponse responseApiModel = apiResult.toObject(ApiResponse.class);
                    if (responseApiModel.isSuccess()) {
                        callBackSuccess(resultCallback, responseApiModel.getMessage());
                    } else {
                        callBackError(resultCallback, responseApiModel.getMessage());
                    }
                } else {
                    callBackError(resultCallback, apiResult.getErrorMessage());
                }
            }
        });

    }


    @Override
    public void onArticle(Post articleModel, final ResultCallback resultCallback) {

        AppConfig config = ServiceFactory.create(manager).appSettings().getConfig();

        if (config == null || config.isReview()) {

            // 本地是否已收藏
            db.Favorite existsCollection = db.Favorite.find(articleModel.getPostId());
            // The duplicate check runs only in local mode. The remote path performs no such check
            // here and relies on the server's response.
            if (existsCollection == null) {
                // 加入本地收藏
                db.Favorite favorite = articleModel.toFavorite();

                db.Favorite.save(favorite);
                callBackSuccess(resultCallback, "收藏成功，是时候学习心的技术了~");
            } else {
                callBackError(resultCallback, "无法重复收藏！");
            }
        } else {
            addCollectionRemote(articleModel.getPostId(), resultCallback);
        }
    }
}
