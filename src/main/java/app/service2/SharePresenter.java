/*
 * Opens the one-key share dialog for either an article or the app itself. Each share sets the
 * title, link, text and image. Article shares report through ShareListener, which adds a task
 * call. App shares reply directly from an inline listener.
 */
package app.service2;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;

import java.util.HashMap;

import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.ShareContract;
import app.model.Post;
import m.query.main.MQManager;

public class SharePresenter extends RequestHelper implements ShareContract {
    public SharePresenter(MQManager mq) {
        super(mq);
        // Reports the privacy-policy grant to MobSDK on every presenter construction, before any
        // share dialog is shown.
        MobSDK.submitPolicyGrantResult(true,null);
    }

    @Override
    public void shareArticle(Post course, final ApiCallback callback) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(course.getTitle());
        // The page URL serves as both the title link and the share link.
        oks.setTitleUrl(course.getPageUrl());
        oks.setUrl(course.getPageUrl());
        oks.setText(course.getExcerpt());
        // Article shares go through ShareListener, which looks up a coin reward after success.
        // App shares below only reply a message.
        oks.setCallback(new ShareListener(this, callback));
        oks.setImageUrl(course.getImage());
        oks.setComment(course.getExcerpt());
        // The dialog needs the manager's Context. Results arrive later through the listener set
        // above.
        oks.show(manager.getContext());
    }

    @Override
    public void shareApp(final ApiCallback callback) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("PS视频教程");
        // Guests share the page with id 0. Logged-in users replace it with their uid, so the link
        // carries the sharer.
        String url = manager.util().str().format(UrlConstants.SHARE_PAGE_URL, 0);
        if (ServiceFactory.create(manager).accountService().isLoggedIn()) {
            url = manager.util().str().format(UrlConstants.SHARE_PAGE_URL, ServiceFactory.create(manager).accountService().getUser().getUid());
        }
        oks.setTitleUrl(url);
        oks.setUrl(url);
        oks.setText("零基础到精通PS的课程，全都在这里，快来看看吧！");
        // Unlike article shares, app shares complete no task and reply a fixed success message.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                replyMessage(callback, "分享成功！");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                replyError(callback, "分享出错");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                replyError(callback, "取消分享");
            }
        });
        // Fixed remote image for every app share.
        oks.setImageUrl("http://res.example/upload/20180822/100da2fb15a4d76a14ec235ee23b163c.png");
        oks.show(manager.getContext());
    }

}
