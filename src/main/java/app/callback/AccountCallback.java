package app.callback;

import com.valsanor.gtedu.model.response.AuthResultModel;
import com.valsanor.gtedu.model.response.UserModel;

import z6.ResultCallback;

/**
 * The getters return current account state directly. The on* operations answer through
 * ResultCallback, except onExpire, which takes no callback.
 */
public interface AccountCallback {
    UserModel getUser();

    boolean isLoggedIn();

    boolean isVerified();

    void onBind(String code, ResultCallback callback);

    void onLogin(String account, String password, ResultCallback callback);

    void onLogout(ResultCallback callback);

    void onRefreshToken(ResultCallback callback);

    void onRegister(String account, String password, ResultCallback callback);

    void onResetPassword(String account, String phone, String password, String captcha, ResultCallback callback);

    void onExpire();

    void onSignUp(String username, String tel, String password, String captcha, ResultCallback callback);

    AuthResultModel getAuthResult();
}
