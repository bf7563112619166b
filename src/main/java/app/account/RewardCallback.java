/*
 * Turns the result of the share-reward task into a reply on the original share callback. It sends
 * the coin-reward message when the task succeeded and the plain share-success message otherwise.
 */
package app.account;

import app.callback.v8.ResponseCallback;
import app.response.v8.Response;

class RewardCallback implements ResponseCallback {

    final ShareCallback shareCallback;

    RewardCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onResult(Response response) {
        if (response.isSuccess()) {
            shareCallback.shareAction.replyMessage(
                    shareCallback._callback, "分享成功，金币已奉上，请查收！"
            );
        } else {
            // A failed task still reports the share as a success; only the message text changes.
            shareCallback.shareAction.replyMessage(
                    shareCallback._callback, "分享成功！"
            );
        }
    }

}
