package app.service2;

import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;

/**
 * Chooses the text for a completed article share, depending on whether the "share_article" task
 * call succeeded.
 */
class ShareRewardCallback implements ApiCallback {
    final ShareListener listener;
    ShareRewardCallback(ShareListener listener) {
     this.listener = listener;
    }
    @Override
    public void onResult(ApiResponse response) {
        if (response.isSuccess()) {
            // 表示奖励金币成功
            listener.presenter.replyMessage(listener.callback, "分享成功，金币已奉上，请查收！");
        } else {
            // The share itself already completed, so a failed task call still replies a success
            // message, just without the coin text.
            listener.presenter.replyMessage(listener.callback, "分享成功！");
        }
    }
}
