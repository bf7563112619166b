package app.service2;

import app.auth.AuthService;
import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.ApiCallback;
import app.constants.UrlConstants;
import app.contract.ShareLinkContract;
import app.model.ApiResult;
import app.model.Resource;
import app.network.ApiResponse;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

public class ShareLinkPresenter extends RequestHelper implements ShareLinkContract {
    public ShareLinkPresenter(MQManager mq) {
        super(mq);
    }

    @Override
    public void fetchShareLink(String appId, final ApiCallback callback) {
        AuthService auth = ServiceFactory.create(manager).authService();
        String url = manager.util().str().format(UrlConstants.SHARE_LINK_URL, appId, manager.appVersion(), auth.getToken());
        if (ServiceFactory.create(manager).listService().isLogin()) {
            String groupUrl = manager.util().str().format(UrlConstants.SHARE_LINK_USER_URL, appId, manager.appVersion(), auth.getToken());
            get(groupUrl, new ApiCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        ApiResult result = response.toObject(ApiResult.class);
                        if (result.isSuccess()) {
                            Resource resource = result.getObject(Resource.class);
                            replyObject(callback, resource);
                        } else {
                            replyError(callback, result.getMessage());
                        }
                    } else {
                        replyError(callback, response.getError());
                    }
                }
            });
            // Returning here stops the guest request from also running, which would answer the
            // callback a second time.
            return;
        }
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // A transport failure on the guest path replies empty. The logged-in path forwards
                // response.getError() instead.
                replyEmpty(callback);
            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                // The guest path receives the raw body and parses it here. The logged-in path gets
                // an ApiResponse it converts with toObject.
                ApiResult r = ApiResult.parse(manager, result.getResult());
                if (r.isSuccess()) {
                    Resource resource = r.getObject(Resource.class);
                    replyObject(callback, resource);
                } else {
                    replyError(callback, r.getMessage());
                }
            }
        });
    }
}
