/*
 * Runs a third-party OAuth login through ShareSDK and hands the result back on the handler's
 * thread. login stores the callback statically and authorizes the named platform on a worker
 * thread. The platform listener posts message 1, 0 or -1 to LoginHandler. The handler converts a
 * success into a ThirdAuthResult, calls the stored callback once and then clears it.
 */
package app.service2;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import app.base.RequestHelper;
import app.contract.v7.AuthRepository;
import app.model.ThirdAuthResult;
import m.query.main.MQManager;
import m.query.main.MQUtility;
import m.query.utils.ThreadUtils;

public class ThirdPartyLoginPresenter extends RequestHelper implements AuthRepository {
    /**
     * The name is rewritten by each login and read by toLoginUser to tag the result. It is static,
     * so a newer login changes it for every instance.
     */
    public static String platformName = "SinaWeibo";
    public ThirdPartyLoginPresenter(MQManager mq) {
        super(mq);
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so callbacks run
     * there.
     */
    LoginHandler handler = new LoginHandler();
    /**
     * The callback is static, so starting a second login before the first finishes replaces the
     * first callback.
     */
    static AuthRepository.LoginCallback loginCallback;

    static class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0 is a cancel, 1 is a success with the Platform in obj, and any other code is
            // reported as -1.
            switch (msg.what) {
                // 登录任务取消
                case 0: {
                    if (loginCallback == null) return;
                    loginCallback.onResult(0, null);
                    break;
                }
                // 登录任务完成
                case 1: {
                    if (loginCallback == null) return;
                    ThirdAuthResult result = ThirdPartyLoginPresenter.toLoginUser((Platform)msg.obj);
                    // Authorization that is not valid gives a null result and is reported as -1.
                    if (result != null) loginCallback.onResult(1, result);
                    else {
                        loginCallback.onResult(-1, result);
                    }
                    break;
                }
                default: {
                    if (loginCallback == null) return;
                    loginCallback.onResult(-1, null);
                }
            }
            // Cleared after dispatch, so a later message with no new login reaches no callback.
            loginCallback = null;
        }
    }

    static ThirdAuthResult toLoginUser(Platform platform) {
        ThirdAuthResult user = null;
        if (platform != null && platform.isAuthValid()) {
            PlatformDb platDB = platform.getDb();
            user = new ThirdAuthResult();
            user.setUserId(platDB.getUserId());
            user.setToken(platDB.getToken());
            // WeChat takes its stored "unionid" field. Other platforms reuse the user id as the
            // union id.
            user.setUnionId(platform.getName().equals(Wechat.NAME)? platDB.get("unionid") : platDB.getUserId());
            user.setAvatar(platDB.getUserIcon());
           user.setNickname(platDB.getUserName());
           user.setPlatform(platformName);
        }
        return user;
    }

    @Override
    public void login(final String name, LoginCallback callback) {
        loginCallback = callback;
        // Platform lookup and authorize() run on a worker thread. The listener results go back
        // through the handler.
        MQUtility.instance().thread().run(new ThreadUtils.MQThreadListener() {
            @Override
            public Object run() {
                final Platform platform = ShareSDK.getPlatform(platformName = name);

                platform.SSOSetting(false);
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = platform;
                        // The Platform object is carried in obj so that the handler can read its
                        // stored credentials.
                        handler.sendMessage(msg);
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
            public void onFinish(Object value) {

            }
        });


    }
}
