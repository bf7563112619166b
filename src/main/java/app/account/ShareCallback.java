/*
 * Receives the result of a post share and routes it back through the ShareAction that opened it.
 * Completion claims the share_article task and lets RewardCallback send the final message, while
 * error and cancel reply with an error directly.
 */
package app.account;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import app.request.alt.AltServiceFactory;
import app.callback.v8.ResponseCallback;

class ShareCallback implements PlatformActionListener {

    final ShareAction shareAction;
    final ResponseCallback _callback;

    ShareCallback(ShareAction _shareAction, ResponseCallback __callback) {
        shareAction = _shareAction;
        _callback = __callback;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The caller hears nothing until the task request returns, because RewardCallback sends
        // the reply.
        AltServiceFactory.create(shareAction.manager).taskService().completeTask("share_article", new RewardCallback(this));
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        shareAction.replyError(_callback, "分享出错");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        shareAction.replyError(_callback, "取消分享");
    }

}
