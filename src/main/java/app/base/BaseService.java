/*
 * Gives the app.service classes the request and reply helpers of RequestHelper under the names
 * they call, sharing the MQManager passed to the constructor. Each method forwards straight to one
 * RequestHelper method with its arguments unchanged, so all behaviour lives there.
 */
package app.base;

import java.util.HashMap;

import app.callback.v7.ApiCallback;
import m.query.main.MQManager;

/**
 * Base of the app.service set: RequestHelper under the names those services call.
 */
public class BaseService extends RequestHelper {

    public BaseService(MQManager manager) {
        super(manager);
    }

    public void callBackSuccessResult(ApiCallback callback, Object content) {
        replyObject(callback, content);
    }

    public void callBackSuccess(ApiCallback callback, String message) {
        replyMessage(callback, message);
    }

    public void callBackError(ApiCallback callback, String error) {
        replyError(callback, error);
    }

    /**
     * Takes no message, unlike callBackError, and hands only the callback to replyEmpty.
     */
    public void callBackRequestFailure(ApiCallback callback) {
        replyEmpty(callback);
    }

    public void requestGet(String url, ApiCallback callback) {
        get(url, callback);
    }

    /**
     * shouldPersist is passed on as given, and getPersisting decides what it means.
     */
    public void requestGetWithFlag(String url, boolean shouldPersist, ApiCallback callback) {
        getPersisting(url, shouldPersist, callback);
    }

    /**
     * body is a map of form fields, the same shape that the request builders' build() returns.
     */
    public void requestPost(String url, HashMap<String, String> body, ApiCallback callback) {
        post(url, body, callback);
    }
}
