/*
 * Loads a locked post by id, choosing between a signed-in and an anonymous request. For a
 * logged-in user, the user resource URL goes through the helper's get, whose response wraps the
 * ApiResponse. Otherwise the plain resource URL goes straight to manager.get, and its raw body is
 * parsed here. Both paths reply with a LockedPost on success or the server message on error.
 */
package app.account;

import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

import app.api.ApiEndpoints;
import app.model.ApiResponse;
import app.model.LockedPost;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.privacy.api.v8.AppConfig;
import app.callback.v8.ResponseCallback;
import app.response.v8.Response;
import app.contract.v8.WebLoginService;

public class WebLoginAction extends AltRequestHelper implements WebLoginService {

    public WebLoginAction(MQManager mq) {
        super(mq);
    }

    @Override
    public void loadResource(final String id, final ResponseCallback callback) {
        AppConfig appConfig = AltServiceFactory.create(manager).appSettings();
        // Arguments are id, app version, client id, in the same order for both URLs.
        String url = manager.util().str().format(ApiEndpoints.RESOURCE_URL, id, manager.appVersion(), appConfig.getClientId());
        // The anonymous URL built above is used only when this check fails; the signed-in branch
        // overwrites it.
        if (AltServiceFactory.create(manager).accountService().isLoggedIn()) {
            url = manager.util().str().format(ApiEndpoints.RESOURCE_USER_URL, id,
                    manager.appVersion(), appConfig.getClientId()
            );
            get(url, new ResponseCallback() {
                @Override
                public void onResult(Response response) {
                    if (response.isSuccess()) {
                        ApiResponse apiResponse = response.getData(ApiResponse.class);
                        if (apiResponse.isSuccess()) {
                            replyObject(callback, apiResponse.parseData(LockedPost.class));
                        } else {
                            replyError(callback, apiResponse.getMessage());
                        }
                    } else {
                        replyError(callback, response.getMessage());
                    }
                }
            });
            // Without this return the anonymous request would also be sent, and the callback would
            // get two replies.
            return;
        }
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // A transport failure on the anonymous path replies empty, while the signed-in
                // path replies with the response's message when it is not a success.
                replyEmpty(callback);
            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse apiResponse = ApiResponse.parse(manager, result.getResult());
                if (apiResponse.isSuccess()) {
                    replyObject(callback, apiResponse.parseData(LockedPost.class));
                } else {
                    replyError(callback, apiResponse.getMessage());
                }
            }
        });
    }

}
