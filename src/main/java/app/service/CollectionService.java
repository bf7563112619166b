package app.service;

import com.valsanor.gtedu.model.response.AppConfigModel;
import com.valsanor.gtedu.model.response.ArticleModel;
import com.valsanor.gtedu.model.response.CollectionModel;
import com.valsanor.gtedu.model.response.ResponseApiModel;

import java.util.HashMap;
import java.util.List;

import app.base.BaseService;
import app.base.ServiceLocator;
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
     * Always queries the remote list with page and offset. The config and review check used by add
     * and remove is not applied here.
     */
    @Override
    public void onPageLoaded(int page, int offset, final ResultCallback resultCallback) {

        String url = manager.util()
                .str()
                .format(ApiUrls.COLLECTION_LIST, page, offset);
        requestGet(url, new ResultCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    ResponseApiModel responseApiModel = apiResult.toObject(ResponseApiModel.class);
                    if (responseApiModel.isSuccess()) {
                        List<CollectionModel> dataList = responseApiModel.getDataList(CollectionModel.class);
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
     * Posts the article id as post_id. On success the server's message, not a fixed text, is
     * passed to the callback.
     */
    public void addCollectionRemote(String articleId, final ResultCallback resultCallback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("post_id", articleId);
        requestPost(ApiUrls.COLLECTION_ADD, params, new ResultCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    ResponseApiModel responseApiModel = apiResult.toObject(ResponseApiModel.class);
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

    /**
     * A missing config or review mode selects the local store. Success is reported without
     * checking that a local record existed.
     */
    @Override
    public void removeCollection(String articleId, final ResultCallback resultCallback) {

        AppConfigModel appConfigModel = ServiceLocator.instance(manager).appEnvironment().appConfig();
        if (appConfigModel == null || appConfigModel.isReview()) {
            // 直接删除本地记录
            com.valsanor.gtedu.model.realm.CollectionModel.remove(articleId);
            callBackSuccess(resultCallback, "已从收藏夹删除");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("post_id", articleId);
        requestPost(ApiUrls.COLLECTION_REMOVE, params, new ResultCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    ResponseApiModel responseApiModel = apiResult.toObject(ResponseApiModel.class);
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


    /**
     * In local mode the article id is checked against existing records, so the same article cannot
     * be added twice. In remote mode duplicates are left to the server.
     */
    @Override
    public void onArticle(ArticleModel articleModel, final ResultCallback resultCallback) {

        AppConfigModel config = ServiceLocator.instance(manager).appEnvironment().appConfig();

        if (config == null || config.isReview()) {

            // 本地是否已收藏
            com.valsanor.gtedu.model.realm.CollectionModel existsCollection = com.valsanor.gtedu.model.realm.CollectionModel.get(articleModel.getId());
            if (existsCollection == null) {
                // 加入本地收藏
                com.valsanor.gtedu.model.realm.CollectionModel realmModel = articleModel.toCollectionModel();

                com.valsanor.gtedu.model.realm.CollectionModel.add(realmModel);
                callBackSuccess(resultCallback, "收藏成功，是时候学习心的技术了~");
            } else {
                callBackError(resultCallback, "无法重复收藏！");
            }
        } else {
            // The remote path reuses addCollectionRemote, so its messages and error handling match
            // direct calls.
            addCollectionRemote(articleModel.getId(), resultCallback);
        }
    }
}
