/*
 * Second stage of a token-guarded request in the v8 family. When the account service answers, the
 * URL's {TOKEN} placeholder is filled with the access token and the HTTP call goes out through the
 * helper's manager. An AltResponseListener carries this object on to the reply. The fields keep
 * what AltRequestHelper.request captured, and a failed token lookup is returned to the caller as
 * an error.
 */
package app.request.alt;

import java.util.HashMap;

import m.query.manager.MQHttpRequestManager;

import app.model.AccessToken;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;

// 取得令牌后替换地址中的 {TOKEN} 并发起请求
class AltRequestCallback implements ResponseCallback {
    final AltRequestHelper helper;
    final String url;
    final boolean persist;
    final ResponseCallback callback;
    final MQHttpRequestManager.MQHttpRequestMethod method;
    final HashMap params;
    final HashMap body;

    AltRequestCallback(AltRequestHelper helper, String url, boolean persist,
                       ResponseCallback callback, MQHttpRequestManager.MQHttpRequestMethod method,
                       HashMap params, HashMap body) {
        this.helper = helper;
        this.url = url;
        this.persist = persist;
        this.callback = callback;
        this.method = method;
        this.params = params;
        this.body = body;
    }

    @Override
    public void onResult(Response response) {
        if (response.isSuccess()) {
            String token = response.getData(AccessToken.class).getAccessToken();
            // Every occurrence is replaced; a URL without the placeholder is sent unchanged.
            String requestUrl = this.url.replace("{TOKEN}", token);
            AltResponseListener listener = new AltResponseListener(this);

            // Only GET, POST and PUT are sent; GET passes params but not the body.
            if (method == MQHttpRequestManager.MQHttpRequestMethod.GET) {
                helper.manager.get(requestUrl, params, listener);
            }
            if (method == MQHttpRequestManager.MQHttpRequestMethod.POST) {
                helper.manager.post(requestUrl, params, body, listener);
            }
            if (method == MQHttpRequestManager.MQHttpRequestMethod.PUT) {
                helper.manager.put(requestUrl, params, body, listener);
            }
        } else {
            helper.replyError(callback, response.getMessage());
        }
    }
}
