/*
 * Declares the v8 account calls and the local session state. Server calls answer through
 * ResponseCallback, while isLoggedIn, getProfile, getSession, ensureLoggedIn and the two feature
 * checks return at once.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;
import app.model.User;
import app.model.UserAuth;

/**
 * Account and session of the signed-in user (v8).
 */
public interface AccountService {
    /**
     * Its four values match the keys that LoginRequestBuilder.build() writes: account,
     * secure_pass, code and regphone.
     */
    void loginByCode(String account, String securePass, String code, String regphone, ResponseCallback callback);

    void loginByPassword(String account, String password, ResponseCallback callback);

    void platformLogin(String platform, String unionid, String nickname, String avatar, ResponseCallback callback);

    void checkAccountExists(String account, ResponseCallback callback);

    void refreshAccount(ResponseCallback callback);

    boolean isLoggedIn();

    /**
     * Its four values match the keys that RegisterRequestBuilder.build() writes: account,
     * password, regphone and nickname.
     */
    void register(String account, String password, String regphone, String nickname, ResponseCallback callback);

    User getProfile();

    void resetPassword(String account, String password, ResponseCallback callback);

    void deleteAccount(String account, String password, ResponseCallback callback);

    void logout();

    void checkLoginState(ResponseCallback callback);

    void requestToken(ResponseCallback callback);

    UserAuth getSession();

    boolean ensureLoggedIn();

    boolean isRatingRewardEnabled();

    boolean isCoinExchangeEnabled();
}
