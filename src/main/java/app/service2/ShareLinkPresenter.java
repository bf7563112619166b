/*
 * Loads one locked resource by id and replies it as a LockedPost. Logged-in users go through the
 * RequestHelper get helper to the user-specific URL. Guests go through the raw manager.get call to
 * the plain detail URL. Both URLs carry the id, app version and channel.
 */
package app.service2;

import app.privacy.api.v7.AppSettings;
import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.ShareLinkContract;
import app.model.LockedPost;
import app.response.v7.ApiResponse;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

public class ShareLinkPresenter extends RequestHelper implements ShareLinkContract {
    public ShareLinkPresenter(MQManager mq) {
        super(mq);
    }

    @Override
    public void loadResource(String id, final ApiCallback callback) {
        AppSettings auth = ServiceFactory.create(manager).appSettings();
        // This URL is used only on the guest path further down.
        String url = manager.util().str().format(UrlConstants.RESOURCE_DETAIL_URL, id, manager.appVersion(), auth.getChannel());
        if (ServiceFactory.create(manager).accountService().isLoggedIn()) {
            String groupUrl = manager.util().str().format(UrlConstants.RESOURCE_DETAIL_USER_URL, id, manager.appVersion(), auth.getChannel());
            get(groupUrl, new ApiCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        app.model.ApiResponse result = response.toObject(app.model.ApiResponse.class);
                        if (result.isSuccess()) {
                            LockedPost resource = result.parseData(LockedPost.class);
                            replyObject(callback, resource);
                        } else {
                            replyError(callback, result.getMessage());
                        }
                    } else {
                        replyError(callback, response.getError());
                    }
                }
            });
            // The return stops logged-in users from also requesting the guest URL.
            return;
        }
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // A guest transport failure replies empty, while the logged-in path replies an
                // error.
                replyEmpty(callback);
            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                app.model.ApiResponse r = app.model.ApiResponse.parse(manager, result.getResult());
                if (r.isSuccess()) {
                    LockedPost resource = r.parseData(LockedPost.class);
                    replyObject(callback, resource);
                } else {
                    replyError(callback, r.getMessage());
                }
            }
        });
    }
}
