/*
 * Runs a ShareSDK platform authorization and turns the result into a ShareInfo for the caller.
 * authorize stores the callback in a static field, then on a worker thread turns off SSO for the
 * named platform. It attaches a listener that maps complete, error and cancel to messages 1, -1
 * and 0. LoginHandler converts a completed platform with toLoginUser, reports the code, and clears
 * the callback. The callback and platformName are static and shared by all instances, so a second
 * authorize call before the first finishes replaces the callback.
 */
package app.account;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import m.query.main.MQManager;
import m.query.main.MQUtility;
import m.query.utils.ThreadUtils;

import app.model.ShareInfo;
import app.request.alt.AltRequestHelper;
import app.contract.v8.LoginService;

public class PlatformLogin extends AltRequestHelper implements LoginService {

    /**
     * Holds the platform of the latest authorize call; toLoginUser copies it into the result, so
     * it must be set before the handler runs.
     */
    public static String platformName = "SinaWeibo";
    static LoginService.LoginCallback callback;
    /**
     * An Android Handler built without an explicit Looper delivers on the thread that created this
     * object, so that thread needs a Looper.
     */
    LoginHandler handler = new LoginHandler();

    public PlatformLogin(MQManager mq) {
        super(mq);
    }

    @Override
    public void authorize(final String _platformName, LoginService.LoginCallback loginCallback) {
        callback = loginCallback;
        MQUtility.instance().thread().run(new ThreadUtils.MQThreadListener() {
            @Override
            public Object run() {
                // Set on the worker thread before authorization starts, so the handler sees this
                // name when it builds the user.
                platformName = _platformName;
                Platform platform = ShareSDK.getPlatform(_platformName);
                platform.SSOSetting(false);
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = platform;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        handler.sendEmptyMessage(0);
                    }
                });
                platform.authorize();
                return null;
            }

            @Override
            public void onFinish(Object o) {

            }
        });
    }

    /**
     * Returns null when the platform is missing or its auth is not valid. Otherwise the user id
     * goes to onImageChanged, the token to onUrlChanged and the icon to setUrl. The user name goes
     * to setImage, and the title becomes the unionid for Wechat and the user id elsewhere.
     */
    static ShareInfo toLoginUser(Platform platform) {
        if (platform == null || !platform.isAuthValid()) {
            return null;
        }
        PlatformDb db = platform.getDb();
        ShareInfo user = new ShareInfo();
        user.onImageChanged(db.getUserId());
        user.onUrlChanged(db.getToken());
        user.setTitle(platform.getName().equals(Wechat.NAME) ? db.get("unionid") : db.getUserId());
        user.setUrl(db.getUserIcon());
        user.setImage(db.getUserName());
        user.onTitleChanged(platformName);
        return user;
    }

    // result codes: 1 success, 0 cancelled, -1 error
    static class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (callback == null) return;
                    // A completed authorization whose platform yields no user is reported as -1
                    // with a null user.
                    ShareInfo loginUser = toLoginUser((Platform) msg.obj);
                    if (loginUser != null) {
                        callback.onResult(1, loginUser);
                    } else {
                        callback.onResult(-1, loginUser);
                    }
                    break;
                case 0:
                    if (callback == null) return;
                    callback.onResult(0, null);
                    break;
                default:
                    if (callback == null) return;
                    callback.onResult(-1, null);
            }
            // Cleared after each handled code, so a repeated message finds no callback and returns
            // early.
            callback = null;
        }
    }

}
