/*
 * Opens the ShareSDK one-key share dialog, either to share the app or to share a post. Both
 * methods first submit policy consent to MobSDK. They then fill an OnekeyShare with title, link,
 * text and image and show it on the manager's context. App shares answer the callback directly
 * from an inline listener. Post shares hand the result to ShareCallback, which also claims a share
 * task reward.
 */
package app.account;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;
import com.valsanor.gtedu.R;

import java.util.HashMap;

import app.api.ApiEndpoints;
import app.model.Post;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.callback.v8.ResponseCallback;
import m.query.main.MQManager;
import app.contract.v8.ShareService;

public class ShareAction extends AltRequestHelper implements ShareService {

    public ShareAction(MQManager mq) {
        super(mq);
    }

    @Override
    public void showShareDialog(final ResponseCallback _callback) {
        // Submitted before building the dialog in both methods, marking the privacy policy as
        // granted.
        MobSDK.submitPolicyGrantResult(true, null);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(
                manager.stringResId(R.string.sharesdk_agreement_dialog_consent)
        );
        // Uid 0 fills the link when nobody is logged in; a logged-in user's uid replaces it below.
        String url = manager.util().str().format(
                ApiEndpoints.SHARE_APP_URL, 0
        );
        if (AltServiceFactory.create(manager).accountService().isLoggedIn()) {
            url = manager.util().str().format(
                    ApiEndpoints.SHARE_APP_URL,
                    AltServiceFactory.create(manager).accountService().getProfile().getUid()
            );
        }
        oks.setTitleUrl(url);
        oks.setUrl(url);
        oks.setText(manager.stringResId(R.string.shape_app_title));
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // A completed app share replies at once; no reward task is claimed on this path.
                replyMessage(_callback, "分享成功！");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                replyError(_callback, "分享出错");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                replyError(_callback, "取消分享");
            }
        });
        oks.setImageUrl("http://res.appshare.example/upload/20191029/2ec58c2e0b4c5c33e66d0418dc9f36b3.png");
        oks.show(manager.getContext());
    }

    @Override
    public void shareArticle(Post _post, ResponseCallback _callback) {
        MobSDK.submitPolicyGrantResult(true, null);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(_post.getTitle());
        oks.setTitleUrl(_post.getPageUrl());
        oks.setUrl(_post.getPageUrl());
        // The share text is the excerpt passed through cut with a limit of 50, while the full
        // excerpt goes into the comment field.
        oks.setText(
                manager.util().str().cut(_post.getExcerpt(), 50)
        );
        oks.setImageUrl(_post.getImage());
        oks.setComment(_post.getExcerpt());
        oks.setCallback(new ShareCallback(this, _callback));
        oks.show(manager.getContext());
    }

}
