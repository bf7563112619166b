/*
 * Account operations: the user, login and verification state, and auth results are returned
 * directly, while bind, login, logout, token refresh, register, password reset and sign-up report
 * through a ResultCallback.
 */
package app.callback;

import app.model.UserAuth;
import app.model.User;

import app.listener.ResultCallback;

public interface AccountCallback {
    User getUser();

    boolean isLoggedIn();

    boolean isVerified();

    void onBind(String code, ResultCallback callback);

    void onLogin(String account, String password, ResultCallback callback);

    void onLogout(ResultCallback callback);

    void onRefreshToken(ResultCallback callback);

    void onRegister(String account, String password, ResultCallback callback);

    void onResetPassword(String account, String phone, String password, String captcha, ResultCallback callback);

    /**
     * Unlike the other account operations, this one takes no callback.
     */
    void onExpire();

    void onSignUp(String username, String tel, String password, String captcha, ResultCallback callback);

    UserAuth getAuthResult();
}
