/*
 * Declares the v7 account state and calls: sign-in by password or platform, registration, account
 * check, profile load, deletion and logout. Reads such as isLoggedIn, getUser and getAuthResult
 * answer at once, while server calls answer through ApiCallback.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;
import app.model.User;
import app.model.UserAuth;

/**
 * Account of the v7 stack; also hands out the access token every token request needs.
 */
public interface LoginPresenter {
    void requestToken(ApiCallback callback);

    boolean isLoggedIn();

    boolean checkLogin();

    User getUser();

    UserAuth getAuthResult();

    void login(String account, String password, ApiCallback callback);

    /**
     * Takes the password twice, as password and repassword, along with a nickname.
     */
    void register(String account, String password, String repassword, String nickname, ApiCallback callback);

    void checkAccount(String account, ApiCallback callback);

    void loadUserInfo(ApiCallback callback);

    void loginWithPlatform(String platform, String unionid, String nickname, String avatar, ApiCallback callback);

    void deleteAccount(String account, String password, ApiCallback callback);

    /**
     * Unlike the other account changes, it takes no callback.
     */
    void logout();
}
