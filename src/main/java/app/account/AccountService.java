/*
 * Manages the signed-in account: login by code, password or platform, registration, password
 * reset, deletion and session checks. Each one is a request through the MQManager HTTP client, and
 * results go back through the reply helpers inherited from AltRequestHelper. Successful logins
 * parse a UserAuth from the response data and save it in the auth store, which is the only shared
 * state. getSession, isLoggedIn and getProfile read that store back through a fresh
 * AltServiceFactory each time. checkLoginState chooses between verifying the stored token,
 * refreshing it, or reporting no login, and refreshAccount chains that check into a profile fetch
 * through SessionCheck. Transport failures reply empty, while server-side errors reply with the
 * server's message.
 */
package app.account;

import app.api.ApiEndpoints;
import app.callback.v8.ResponseCallback;
import app.model.AccessToken;
import app.model.ApiResponse;
import app.model.User;
import app.model.UserAuth;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.request.builder.LoginRequestBuilder;
import app.request.builder.RegisterRequestBuilder;
import app.response.v8.Response;
import app.ui.BaseActivity;
import app.ui.LessonPlayerActivity;
import app.ui.LoginActivity;
import app.validation.InputValidator;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;
import org.json.JSONObject;

import java.util.HashMap;

public class AccountService extends AltRequestHelper implements app.contract.v8.AccountService {

    public AccountService(MQManager manager) {
        super(manager);
    }

    /**
     * Saves the session exactly as the server returned it; every login path calls this before
     * replying, so the caller's callback already sees a stored session.
     */
    private void saveAccount(UserAuth auth) {
        AltServiceFactory.create(manager).authStore().saveAuthResult(auth);
    }

    /**
     * Replaces only the token inside the stored session and writes the whole session back. It does
     * nothing when the token is null or no session is stored, so a refresh can update a session
     * but never create one.
     */
    private void updateUserInfo(AccessToken token) {
        if (token != null) {
            UserAuth auth = getSession();
            if (auth != null) {
                auth.setAuthInfo(token);
                AltServiceFactory.create(manager).authStore().saveAuthResult(auth);
            }
        }
    }

    private void clearAccount() {
        AltServiceFactory.create(manager).authStore().clearAuthResult();
    }

    /**
     * Same read-modify-write as updateUserInfo, but for the user record; SessionCheckListener
     * calls it after fetching the profile, and it is a no-op on a null user or an empty store.
     */
    final void updateProfile(User user) {
        if (user != null) {
            UserAuth auth = getSession();
            if (auth != null) {
                auth.setUser(user);
                AltServiceFactory.create(manager).authStore().saveAuthResult(auth);
            }
        }
    }

    /**
     * GETs the refresh endpoint with the token formatted into the URL. On success it stores the
     * new AccessToken and replies null, so callers must re-read the token from the session rather
     * than from the reply.
     */
    private void fetchUserInfo(String accessToken, ResponseCallback callback) {
        String url = manager.util().str().format(ApiEndpoints.REFRESH_TOKEN, accessToken);

        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());

                if (response.isSuccess()) {
                    AccessToken token = response.parseData(AccessToken.class);
                    updateUserInfo(token);
                    replyNull(callback);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void loginByCode(String account, String secure_pass, String code, String regphone, ResponseCallback callback) {
        // The builder collects the code-login fields into the POST body; type is always 0 on this
        // path.
        LoginRequestBuilder builder = new LoginRequestBuilder(manager);

        builder.setSecurePass(secure_pass);
        builder.setCode(code);
        builder.setAccount(account);
        builder.setRegPhone(regphone);
        builder.setType(0);

        manager.post(ApiEndpoints.LOGIN_BY_CODE, builder.build(), new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());

                if (response.isSuccess()) {
                    UserAuth auth = response.parseData(UserAuth.class);
                    saveAccount(auth);

                    replyObject(callback, auth);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void loginByPassword(String account, String password, ResponseCallback callback) {
        // Both checks run before any request, so malformed input gets an error reply straight away
        // and the network is never touched.
        if (!InputValidator.isValidAccount(account)) {
            replyError(callback, "手机号或邮箱格式不正确");
            return;
        }

        if (!InputValidator.isValidPassword(password)) {
            replyError(callback, "密码格式不正确");
            return;
        }

        // The URL carries a fixed "13" and the device id from app settings, while the account and
        // password travel in the body built by credentials().
        String url = manager.util().str().format(ApiEndpoints.LOGIN_BY_PASSWORD, "13", AltServiceFactory.create(manager).appSettings().getDeviceId());

        manager.post(url, credentials(account, password), new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());

                if (response.isSuccess()) {
                    UserAuth auth = response.parseData(UserAuth.class);
                    saveAccount(auth);

                    replyObject(callback, auth);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });

    }

    @Override
    public void checkAccountExists(String account, ResponseCallback callback) {
        // An invalid account skips the request entirely and replies with an error.
        if (InputValidator.isValidAccount(account)) {
            String url = manager.util().str().format(ApiEndpoints.CHECK_ACCOUNT, account, "13");

            manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                    ApiResponse response = ApiResponse.parse(manager, result.getResult());

                    if (response.isSuccess()) {
                        JSONObject jsonObject = manager.util().json().parse(response.getData());

                        try {
                            // Replies true only when "exist" equals 1; any other integer gives
                            // false. If the data does not parse or lacks the field, the exception
                            // is swallowed and control falls through to replyError with the
                            // server's message, even though the response itself succeeded.
                            replyObject(callback, jsonObject.getInt("exist") == 1);
                            return;
                        } catch (Exception ignored) {
                        }
                    }

                    replyError(callback, response.getMessage());
                }

                @Override
                public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                    replyEmpty(callback);
                }
            });
        } else {
            replyError(callback, "请输入正确的手机号码或邮箱");
        }
    }

    /**
     * On success the token is read back from the stored session, which fetchUserInfo has just
     * updated. On any unsuccessful reply the stored session is cleared, so the user has to log in
     * again.
     */
    void refreshSession(AccessToken token, ResponseCallback callback) {
        fetchUserInfo(token.getAccessToken(), new ResponseCallback() {
            @Override
            public void onResult(Response rsp) {
                if (rsp.isSuccess()) {
                    AccessToken token = getSession().getAuthInfo();
                    replyObject(callback, token);
                } else {
                    clearAccount();
                    replyError(callback, "账号已经过期，请重新登录！");
                }
            }
        });
    }

    /**
     * Only asks the server whether the token is still accepted; replies null on success and
     * changes no stored state.
     */
    public void verifyToken(String accessToken, ResponseCallback callback) {
        String url = manager.util().str().format(ApiEndpoints.VERIFY_TOKEN, accessToken);
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());

                if (response.isSuccess()) {
                    replyNull(callback);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    /**
     * Callback that refreshAccount passes to checkLoginState. Once it receives a valid
     * AccessToken, it GETs the user profile using that token and the session key from the stored
     * session, and SessionCheckListener handles the answer. A failed login check is passed through
     * as an error with its message.
     */
    static class SessionCheck implements ResponseCallback {
        final AccountService accountService;
        final ResponseCallback callback;

        SessionCheck(AccountService accountService, ResponseCallback callback) {
            this.accountService = accountService;
            this.callback = callback;
        }

        @Override
        public void onResult(Response rsp) {
            if (rsp.isSuccess()) {
                AccessToken token = rsp.getObject(AccessToken.class);

                String accessToken = token.getAccessToken();
                String sessionKey = accountService.getSession().getSessionKey();
                String url = accountService.manager.util().str().format(ApiEndpoints.USER_PROFILE, accessToken, sessionKey);

                accountService.manager.get(url, new SessionCheck.SessionCheckListener(this));
            }

            else {
                accountService.replyError(callback, rsp.getMessage());
            }
        }

        /**
         * Saves the fetched User into the session through updateProfile before replying with it,
         * so later getProfile calls return the fresh data.
         */
        static class SessionCheckListener implements MQHttpRequestManager.MQHttpRequestListener {
            final SessionCheck sessionCheck;

            SessionCheckListener(SessionCheck sessionCheck) {
                this.sessionCheck = sessionCheck;
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                sessionCheck.accountService.replyEmpty(sessionCheck.callback);
            }

            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(sessionCheck.accountService.manager, result.getResult());

                if (response.isSuccess()) {
                    User user = response.parseData(User.class);

                    // 更新账号信息
                    sessionCheck.accountService.updateProfile(user);

                    sessionCheck.accountService.replyObject(sessionCheck.callback, user);
                } else {
                    sessionCheck.accountService.replyError(sessionCheck.callback, response.getMessage());
                }
            }
        }
    }


    @Override
    public void refreshAccount(ResponseCallback callback) {
        checkLoginState(new SessionCheck(this, callback));
    }

    @Override
    public boolean isLoggedIn() {
        // True whenever any auth result is stored, expired or not; only checkLoginState asks the
        // server whether the session still holds.
        return AltServiceFactory.create(manager).authStore().getAuthResult() != null;
    }

    @Override
    public void register(String account, String password, String regphone, String nickname, ResponseCallback callback) {
        // The open time from the auth store is formatted into the register URL; when it is 0, the
        // current time is used instead.
        long id = AltServiceFactory.create(manager).authStore().getOpenTime();
        if (id == 0)
            id = manager.util().date().time();

        String url = manager.util().str().format(ApiEndpoints.REGISTER, id);

        RegisterRequestBuilder builder = new RegisterRequestBuilder(manager);
        builder.setRegPhone(regphone);
        builder.setAccount(account);
        builder.setPassword(password);
        builder.setNickname(nickname);

        // Account, nickname and password are checked in that order, and the first failure replies
        // and returns before any request. The first two read values back through the builder
        // getters; the password check uses the raw argument.
        if (!InputValidator.isValidAccount(builder.getAccount())) {
            replyError(callback, "请输入正确的手机号码或者邮箱");
            return;
        }

        if (manager.util().str().isBlank(builder.getNickname())) {
            replyError(callback, "请设置昵称");
            return;
        }

        if (!InputValidator.isValidPassword(password)) {
            replyError(callback, "密码长度必须大于6位");
            return;
        }

        manager.post(url, builder.build(), new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());

                if (response.isSuccess()) {
                    // Registration does not log in: success replies with only the server message
                    // and nothing is saved.
                    replyMessage(callback, response.getMessage());
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public User getProfile() {
        // Returns null when no session is stored.
        UserAuth auth = AltServiceFactory.create(manager).authStore().getAuthResult();

        if (auth != null)
            return auth.getUser();

        return null;
    }

    @Override
    public void resetPassword(String account, String password, ResponseCallback callback) {
        String rURL = ApiEndpoints.RESET_PASSWORD;
        // Uses the inherited post helper, whose successful Response wraps an ApiResponse;
        // replyFromResult turns that into the caller's reply. The stored session is left
        // untouched.
        post(rURL, credentials(account, password), new ResponseCallback() {
            @Override
            public void onResult(Response rsp) {
                if (rsp.isSuccess()) {
                    ApiResponse response = rsp.getObject(ApiResponse.class);

                    replyFromResult(callback, response);
                } else {
                    replyError(callback, rsp.getMessage());
                }
            }
        });
    }

    @Override
    public void logout() {
        // Clears the stored session locally only; no request is sent.
        clearAccount();
    }

    @Override
    public void checkLoginState(ResponseCallback callback) {
        // An expired session goes straight to refreshSession. An unexpired one is verified first
        // and refreshed only if verification fails, so a token the server rejects still gets one
        // refresh attempt before the session is cleared.
        UserAuth auth = AltServiceFactory.create(manager).authStore().getAuthResult();
        if (auth != null) {
            if (auth.isExpired()) {
                refreshSession(auth.getAuthInfo(), callback);
            } else {
                verifyToken(auth.getAuthInfo().getAccessToken(), new ResponseCallback() {
                    @Override
                    public void onResult(Response rsp) {
                        if (rsp.isSuccess()) {
                            // auth was read before the request, so the reply carries the token
                            // object held at that moment.
                            replyObject(callback, auth.getAuthInfo());
                        } else {
                            refreshSession(auth.getAuthInfo(), callback);
                        }
                    }
                });
            }
        } else {
            // With no stored session it answers through replyWithString rather than replyError.
            replyWithString(callback, "您还没有登录账号");
        }
    }

    @Override
    public void requestToken(ResponseCallback callback) {
        checkLoginState(callback);
    }

    @Override
    public UserAuth getSession() {
        return AltServiceFactory.create(manager).authStore().getAuthResult();
    }

    @Override
    public boolean ensureLoggedIn() {
        // When logged out, it flags the lesson player to reload on resume if that is the current
        // activity, opens the login screen and shows a toast. It then returns false so the caller
        // can stop its action.
        if (isLoggedIn()) return true;

        if (manager.getActivity() instanceof LessonPlayerActivity) {
            manager.getActivity(LessonPlayerActivity.class).setResumeReload(true);
        }

        LoginActivity.launch(manager.getActivity(BaseActivity.class));
        manager.toast("您还没有登录账号，请先去登录账号！");
        return false;
    }

    @Override
    public void platformLogin(String platform, String unionid, String nickname, String avatar, ResponseCallback callback) {
        // All four values are formatted into a GET URL; on success the session is saved just as in
        // the other login paths.
        String url = manager.util().str().format(ApiEndpoints.PLATFORM_LOGIN, platform, unionid, nickname, avatar);

        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());

                if (response.isSuccess()) {
                    UserAuth auth = response.parseData(UserAuth.class);
                    saveAccount(auth);

                    replyObject(callback, auth);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void deleteAccount(String account, String password, ResponseCallback callback) {
        // Sends the credentials in the body; the local session is not cleared here, even on
        // success.
        post(ApiEndpoints.DELETE_ACCOUNT, credentials(account, password), new ResponseCallback() {
            @Override
            public void onResult(Response rsp) {
                if (rsp.isSuccess()) {
                    replyFromResult(callback, rsp.getObject(ApiResponse.class));
                } else {
                    replyError(callback, rsp.getMessage());
                }
            }
        });
    }

    // the rating reward is credited to an account
    @Override
    public boolean isRatingRewardEnabled() {
        return isLoggedIn();
    }

    // coins are exchanged from an account: a guest is sent to the login screen
    @Override
    public boolean isCoinExchangeEnabled() {
        return ensureLoggedIn();
    }

    /** The account and password as a request body, so the password stays out of the address; both stacks send them so. */
    public static HashMap<String, String> credentials(String account, String password) {
        HashMap<String, String> form = new HashMap<>();
        form.put("account", account);
        form.put("password", password);
        return form;
    }
}
