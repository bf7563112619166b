/*
 * Base for v8 service classes that answer a ResponseCallback. Reply methods wrap data, messages or
 * errors in a Response and pass it to deliver, while the request methods obtain an access token
 * before sending the HTTP call. request parks the URL, method, params, body and persist flag in an
 * AltRequestCallback until the token comes back, and AltResponseListener then parses the body and
 * replies. Bodies are parsed as app.model.ApiResponse even though replies go out as Response. The
 * no-argument constructor leaves manager and $ null.
 */
package app.request.alt;

import java.util.HashMap;

import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

import app.model.ApiResponse;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;

/**
 * 服务工具类
 */
public class AltRequestHelper {

    public MQManager manager;

    /**
     * Same manager as {@link #manager}, under the name the services use.
     */
    public MQManager $;

    public AltRequestHelper() {
    }

    /**
     * Both manager fields are set before init runs, so overrides of init can use them, though
     * subclass field initializers have not run yet.
     */
    public AltRequestHelper(MQManager manager) {
        this.manager = manager;
        this.$ = manager;
        this.init();
    }

    protected void init() {
    }

    public void replyNull(ResponseCallback callback) {
        deliver(callback, Response.nullValue());
    }

    public void replyFromResult(ResponseCallback callback, ApiResponse result) {
        // Carries the parsed result's message and code with null data.
        deliver(callback, Response.of(null, result.getMessage(), result.getCode()));
    }

    public void replyEmpty(ResponseCallback callback) {
        deliver(callback, Response.empty());
    }

    public void replyError(ResponseCallback callback, String error) {
        deliver(callback, Response.error(error));
    }

    public void replyMessage(ResponseCallback callback, String message) {
        deliver(callback, Response.message(message));
    }

    public void replyObject(ResponseCallback callback, Object content) {
        deliver(callback, Response.success(content));
    }

    public void replyObjectFlagged(ResponseCallback callback, Object content, boolean doSave) {
        deliver(callback, Response.successFlagged(content, doSave));
    }

    public void replyWithString(ResponseCallback callback, String result) {
        deliver(callback, Response.ofString(result));
    }

    /**
     * Returns false without delivering anything when parsing fails, leaving the reply to the
     * caller.
     */
    public boolean tryReplyWithModel(ResponseCallback callback, Class modelClass, String result) {
        ApiResponse bodyResult = ApiResponse.parse(manager, result);
        if (bodyResult.isSuccess()) {
            replyObjectFlagged(callback, bodyResult.parseList(modelClass), true);
            return true;
        }
        return false;
    }

    public void replyWithModelAndStore(ResponseCallback callback, Class modelClass, String tag, boolean shouldPersist, MQHttpRequestManager.MQHttpResult httpResult) {
        ApiResponse bodyResult = ApiResponse.parse(manager, httpResult.getResult());
        if (bodyResult.isSuccess()) {
            // The raw body goes to manager.prop under tag only on success, before the reply;
            // shouldPersist only sets the flag on the reply.
            manager.prop(tag, httpResult.getResult());
            replyObjectFlagged(callback, bodyResult.parseList(modelClass), shouldPersist);
        } else {
            replyError(callback, bodyResult.getMessage());
        }
    }

    public void replyWithModelFromResult(ResponseCallback callback, Class modelClass, MQHttpRequestManager.MQHttpResult httpResult) {
        ApiResponse bodyResult = ApiResponse.parse(manager, httpResult.getResult());
        if (bodyResult.isSuccess()) {
            replyObject(callback, bodyResult.parseList(modelClass));
        } else {
            replyError(callback, bodyResult.getMessage());
        }
    }

    public void get(String url, ResponseCallback callback) {
        request(url, MQHttpRequestManager.MQHttpRequestMethod.GET, null, null, false, callback);
    }

    public void getPersisting(String url, boolean shouldPersist, ResponseCallback callback) {
        request(url, MQHttpRequestManager.MQHttpRequestMethod.GET, null, null, shouldPersist, callback);
    }

    public void post(String url, HashMap<String, String> body, ResponseCallback callback) {
        request(url, MQHttpRequestManager.MQHttpRequestMethod.POST, null, body, false, callback);
    }

    /**
     * A new factory and account service are built on each call for the token lookup; the HTTP
     * request follows in AltRequestCallback.onResult.
     */
    public void request(String url, MQHttpRequestManager.MQHttpRequestMethod method, HashMap<String, String> params, HashMap<String, String> body, boolean shouldPersist, ResponseCallback callback) {
        AltServiceFactory.create(manager).accountService().requestToken(
                new AltRequestCallback(this, url, shouldPersist, callback, method, params, body));
    }

    // 回调不为空时投递结果
    public void deliver(ResponseCallback callback, Response response) {
        // With a null callback the response is silently dropped.
        if (callback != null) {
            callback.onResult(response);
        }
    }
}
