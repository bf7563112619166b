/*
 * Final stage of an AltRequestHelper request, turning the HTTP outcome into a reply.
 */
package app.request.alt;

import m.query.manager.MQHttpRequestManager;

import app.model.ApiResponse;

class AltResponseListener implements MQHttpRequestManager.MQHttpRequestListener {
    final AltRequestCallback requestCallback;

    AltResponseListener(AltRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onFailure(MQHttpRequestManager.MQHttpResult result) {
        requestCallback.helper.replyEmpty(requestCallback.callback);
    }

    @Override
    public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
        ApiResponse apiResult = ApiResponse.parse(requestCallback.helper.manager, result.getResult());

        // Stored under the URL template with {TOKEN} unreplaced, so the key does not change with
        // the token.
        if (requestCallback.persist && apiResult.isSuccess()) {
            requestCallback.helper.manager.prop(requestCallback.url, result.getResult());
        }

        // The parsed body is replied as a success payload even if it reports failure, so callers
        // check it.
        requestCallback.helper.replyObject(requestCallback.callback, apiResult);
    }
}
