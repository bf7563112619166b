/*
 * Loads one course's details for a ResultCallback, using a cached reply keyed by the request URL.
 * Logged-in users go through requestGetWithFlag on the authenticated URL. There, a cache hit
 * suppresses the later network success, so the callback receives at most one success. Guests
 * always read the guest URL's cache, request it with manager.get, and store successful replies.
 */
package app.service;

import app.model.Course;
import app.model.ApiResponse;

import app.base.BaseService;
import app.base.ServiceFactory;
import app.contract.v7.LoginPresenter;
import app.callback.ToggleListener;
import app.config.ApiUrls;
import app.listener.ResultCallback;
import app.result.ApiResult;
import app.privacy.api.v7.AppSettings;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

/**
 * 课程服务。
 *
 * 功能：
 * - 根据登录状态加载课程详情：登录用户走认证接口，未登录用户走公开接口。
 */
public class LessonService extends BaseService implements ToggleListener {

    /**
     * The account service is fetched once at construction and reused for every login check.
     */
    LoginPresenter settings;

    public LessonService(MQManager manager) {
        super(manager);
        settings = ServiceFactory.create(manager).accountService();
    }


    @Override
    public void onToggle(String id, boolean cached, final ResultCallback resultCallback) {

        AppSettings appEnvironment = ServiceFactory.create(manager).appSettings();

        // Records whether a cached course was delivered. It is copied into the final cacheHit so
        // the anonymous callback can read it.
        boolean loaded = false;

        if (settings.isLoggedIn()) {

            String url = manager.util().str().format(ApiUrls.LESSON_DETAIL, id, manager.appVersion(), appEnvironment.getChannel());
            //允许使用缓存时先读缓存
            if (cached) {
                String data = manager.prop(url, String.class);
                if (manager.util().str().isNotBlank(data)) {
                    ApiResponse response = ApiResponse.parse(manager, data);
                    if (response.isSuccess()) {
                        callBackSuccessResult(resultCallback, response.parseData(Course.class));
                        loaded = true;
                    }
                }
            }

            final boolean cacheHit = loaded;

            requestGetWithFlag(url, true, new ResultCallback() {
                @Override
                public void onResult(ApiResult apiResult) {
                    if (apiResult.isOk()) {
                        ApiResponse responseApiModel = apiResult.toObject(ApiResponse.class);
                        if (responseApiModel.isSuccess()) {
                            // After a cache hit, the fresh response is checked but not delivered.
                            // A failed request or an unsuccessful response still reaches
                            // callBackError, so a caller may see a success followed by an error.
                            if (!cacheHit) {
                                callBackSuccessResult(resultCallback, responseApiModel.parseData(Course.class));
                            }
                        } else {
                            callBackError(resultCallback, responseApiModel.getMessage());
                        }
                    } else {
                        callBackError(resultCallback, apiResult.getErrorMessage());
                    }
                }
            });
        } else {
            final String url = manager.util().str().format(ApiUrls.LESSON_DETAIL_GUEST, id, manager.appVersion(), appEnvironment.getChannel());

            // The guest path reads the cache whether cached is true or false. It does not suppress
            // the network success, so a cache hit can lead to two success callbacks.
            String data = manager.prop(url, String.class);
            if (manager.util().str().isNotBlank(data)) {
                ApiResponse response = ApiResponse.parse(manager, data);
                if (response.isSuccess()) {
                    callBackSuccessResult(resultCallback, response.parseData(Course.class));
                }
            }

            manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult result) {

                    ApiResponse response = ApiResponse.parse(manager, result.getResult());
                    if (response.isSuccess() == true) {
                        // Only successful responses are stored, keyed by the guest URL.
                        manager.prop(url, result.getResult());
                        callBackSuccessResult(resultCallback, response.parseData(Course.class));
                    } else {
                        callBackError(resultCallback, response.getMessage());
                    }
                }

                @Override
                public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                    callBackRequestFailure(resultCallback);
                }
            });
        }

    }
}
