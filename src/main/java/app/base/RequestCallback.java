/*
 * Second stage of a token-guarded request: once the account service reports a token, the stored
 * URL has its {TOKEN} placeholder filled and the HTTP call goes out through the helper's manager.
 * A ResponseListener carries this object on to the reply. The fields hold everything
 * RequestHelper.request captured, so nothing else is needed when the token arrives. A failed token
 * lookup goes straight back to the caller as an error.
 */
package app.base;

import java.util.HashMap;

import m.query.manager.MQHttpRequestManager;

import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;
import app.model.AccessToken;

// 取得令牌后替换地址中的 {TOKEN} 并发起请求
class RequestCallback implements ApiCallback {
    final RequestHelper helper;
    final String url;
    final boolean persist;
    final ApiCallback callback;
    final MQHttpRequestManager.MQHttpRequestMethod method;
    final HashMap params;
    final HashMap body;

    RequestCallback(RequestHelper helper, String url, boolean persist,
                    ApiCallback callback, MQHttpRequestManager.MQHttpRequestMethod method,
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
    public void onResult(ApiResponse response) {
        if (response.isSuccess()) {
            String token = response.getData(AccessToken.class).getAccessToken();
            // String.replace swaps every occurrence, so a URL with no placeholder is sent as is.
            String requestUrl = this.url.replace("{TOKEN}", token);
            ResponseListener listener = new ResponseListener(this);

            // Only GET, POST and PUT are sent; GET carries params but no body.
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
