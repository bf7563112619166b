/*
 * Shared base for service classes that answer an ApiCallback. The reply methods wrap a payload,
 * message or error in an ApiResponse and hand it to deliver. The request methods fetch an access
 * token first and then send the HTTP call. request builds a RequestCallback that holds the URL,
 * method, params, body and persist flag until the token arrives; ResponseListener then parses the
 * body and replies through replyObject or replyEmpty. The no-argument constructor leaves manager
 * and $ null.
 */
package app.base;

import java.util.HashMap;

import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;

/**
 * 服务工具类
 */
public class RequestHelper {

    public MQManager manager;

    /**
     * Same manager as {@link #manager}, under the name the services use.
     */
    public MQManager $;

    public RequestHelper() {
    }

    /**
     * Sets both manager fields before calling init, so an override of init can use them, but init
     * runs before any subclass field initializers.
     */
    public RequestHelper(MQManager manager) {
        this.manager = manager;
        this.$ = manager;
        this.init();
    }

    protected void init() {
    }

    public void replyFromResult(ApiCallback callback, app.model.ApiResponse result) {
        // Keeps the message and code of a parsed result but no data.
        deliver(callback, ApiResponse.of(null, result.getMessage(), result.getCode()));
    }

    public void replyEmpty(ApiCallback callback) {
        deliver(callback, ApiResponse.empty());
    }

    public void replyError(ApiCallback callback, String error) {
        deliver(callback, ApiResponse.error(error));
    }

    public void replyNull(ApiCallback callback) {
        deliver(callback, ApiResponse.nullValue());
    }

    public void replyMessage(ApiCallback callback, String message) {
        deliver(callback, ApiResponse.message(message));
    }

    public void replyObject(ApiCallback callback, Object content) {
        deliver(callback, ApiResponse.success(content));
    }

    public void replyObjectFlagged(ApiCallback callback, Object content, boolean doSave) {
        deliver(callback, ApiResponse.successFlagged(content, doSave));
    }

    public void replyWithString(ApiCallback callback, String result) {
        deliver(callback, ApiResponse.ofString(result));
    }

    /**
     * On failure nothing is delivered and false is returned, so the caller still owes the callback
     * a reply.
     */
    public boolean tryReplyWithModel(ApiCallback callback, Class modelClass, String result) {
        app.model.ApiResponse bodyResult = app.model.ApiResponse.parse(manager, result);
        if (bodyResult.isSuccess()) {
            replyObjectFlagged(callback, bodyResult.parseList(modelClass), true);
            return true;
        }
        return false;
    }

    public void replyWithModelAndStore(ApiCallback callback, Class modelClass, String tag, boolean shouldPersist, MQHttpRequestManager.MQHttpResult httpResult) {
        app.model.ApiResponse bodyResult = app.model.ApiResponse.parse(manager, httpResult.getResult());
        if (bodyResult.isSuccess()) {
            // The raw body is handed to manager.prop under tag only when parsing reports success,
            // and before the reply goes out; shouldPersist only sets the flag on the reply.
            manager.prop(tag, httpResult.getResult());
            replyObjectFlagged(callback, bodyResult.parseList(modelClass), shouldPersist);
        } else {
            replyError(callback, bodyResult.getMessage());
        }
    }

    public void replyWithModelFromResult(ApiCallback callback, Class modelClass, MQHttpRequestManager.MQHttpResult httpResult) {
        app.model.ApiResponse bodyResult = app.model.ApiResponse.parse(manager, httpResult.getResult());
        if (bodyResult.isSuccess()) {
            replyObject(callback, bodyResult.parseList(modelClass));
        } else {
            replyError(callback, bodyResult.getMessage());
        }
    }

    public void get(String url, ApiCallback callback) {
        request(url, MQHttpRequestManager.MQHttpRequestMethod.GET, null, null, false, callback);
    }

    public void getPersisting(String url, boolean shouldPersist, ApiCallback callback) {
        request(url, MQHttpRequestManager.MQHttpRequestMethod.GET, null, null, shouldPersist, callback);
    }

    public void post(String url, HashMap<String, String> body, ApiCallback callback) {
        request(url, MQHttpRequestManager.MQHttpRequestMethod.POST, null, body, false, callback);
    }

    /**
     * Each call builds a fresh factory and account service to ask for a token; the HTTP request
     * itself is sent later from RequestCallback.onResult.
     */
    public void request(String url, MQHttpRequestManager.MQHttpRequestMethod method, HashMap<String, String> params, HashMap<String, String> body, boolean shouldPersist, ApiCallback callback) {
        ServiceFactory.create(manager).accountService().requestToken(
                new RequestCallback(this, url, shouldPersist, callback, method, params, body));
    }

    // 回调不为空时投递结果
    public void deliver(ApiCallback callback, ApiResponse response) {
        // A null callback means the response is dropped without notice.
        if (callback != null) {
            callback.onResult(response);
        }
    }
}
