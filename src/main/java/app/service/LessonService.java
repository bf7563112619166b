package app.service;

import com.valsanor.gtedu.model.response.LessonModel;
import com.valsanor.gtedu.model.response.ResponseApiModel;

import app.base.BaseService;
import app.base.ServiceLocator;
import app.callback.AccountCallback;
import app.callback.ToggleListener;
import app.config.ApiUrls;
import app.listener.ResultCallback;
import app.result.ApiResult;
import app.state.AppEnvironment;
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
     * Captured once at construction. Later login checks use this reference rather than looking it
     * up again.
     */
    AccountCallback settings;

    public LessonService(MQManager manager) {
        super(manager);
        settings = ServiceLocator.instance(manager).account();
    }


    /**
     * Logged-in path: a cache hit suppresses the later network success, but network errors are
     * still reported after cached data. Guest path: the cache is read regardless of cached and may
     * deliver twice.
     */
    @Override
    public void onToggle(String id, boolean cached, final ResultCallback resultCallback) {

        AppEnvironment appEnvironment = ServiceLocator.instance(manager).appEnvironment();

        boolean loaded = false;

        if (settings.isLoggedIn()) {

            String url = manager.util().str().format(ApiUrls.LESSON_DETAIL, id, manager.appVersion(), appEnvironment.clientParam());
            //允许使用缓存时先读缓存
            if (cached) {
                String data = manager.prop(url, String.class);
                if (manager.util().str().isNotBlank(data)) {
                    ResponseApiModel response = ResponseApiModel.create(manager, data);
                    if (response.isSuccess()) {
                        callBackSuccessResult(resultCallback, response.getData(LessonModel.class));
                        loaded = true;
                    }
                }
            }

            // A final copy is required for the anonymous callback to capture the cache-hit result.
            final boolean finalLoaded1 = loaded;

            requestGetWithFlag(url, true, new ResultCallback() {
                @Override
                public void onResult(ApiResult apiResult) {
                    if (apiResult.isOk()) {
                        ResponseApiModel responseApiModel = apiResult.toObject(ResponseApiModel.class);
                        if (responseApiModel.isSuccess()) {
                            if (!finalLoaded1) {
                                callBackSuccessResult(resultCallback, responseApiModel.getData(LessonModel.class));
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
            // Guest responses are stored under this URL on success, so the next guest call shows
            // them before refreshing.
            final String url = manager.util().str().format(ApiUrls.LESSON_DETAIL_GUEST, id, manager.appVersion(), appEnvironment.clientParam());

            String data = manager.prop(url, String.class);
            if (manager.util().str().isNotBlank(data)) {
                ResponseApiModel response = ResponseApiModel.create(manager, data);
                if (response.isSuccess()) {
                    callBackSuccessResult(resultCallback, response.getData(LessonModel.class));
                }
            }

            manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult result) {

                    ResponseApiModel response = ResponseApiModel.create(manager, result.getResult());
                    if (response.isSuccess() == true) {
                        manager.prop(url, result.getResult());
                        callBackSuccessResult(resultCallback, response.getData(LessonModel.class));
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
