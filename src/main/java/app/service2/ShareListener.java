/*
 * Receives the share outcome for article shares and turns it into a callback reply through the
 * owning SharePresenter.
 */
package app.service2;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;

class ShareListener implements PlatformActionListener {
    final SharePresenter presenter;
    final ApiCallback callback;

    ShareListener(SharePresenter presenter, ApiCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // A completed share triggers the "share_article" task. ShareRewardCallback then picks the
        // reply text based on whether that call succeeded.
        ServiceFactory.create(presenter.manager).taskService().completeTask("share_article", new ShareRewardCallback(this));
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // An error or a cancel replies an error text and triggers no task.
        presenter.replyError(this.callback, "分享出错");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        presenter.replyError(this.callback, "取消分享");
    }
}
