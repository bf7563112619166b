/*
 * Handles the signed-in account for the v7 services. It checks input locally, sends requests
 * through manager, parses each reply into app.model.ApiResponse and answers the ApiCallback
 * through the inherited reply helpers. The sign-in result, a UserAuth that holds the token and the
 * user, sits in the auth store. Login, platform login and token renewal write it, while logout and
 * a refused renewal clear it. requestToken gates signed-in work by verifying the stored token and
 * falling back to refreshSession. loadUserInfo goes through requestToken before it asks for the
 * profile.
 */
package app.service2;

import android.provider.Settings;

import org.json.JSONObject;

import app.account.AccountService;
import app.activity.BaseActivity;
import app.activity.LoginHelper;
import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.LoginPresenter;
import app.model.AccessToken;
import app.model.ApiResponse;
import app.model.User;
import app.model.UserAuth;
import app.request.builder.RegisterRequestBuilder;
import app.validation.InputValidator;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

/**
 * Account of the v7 stack (twin of app.account.AccountService): sign-in, register, profile, and
 * the access token that every token request asks for through requestToken.
 */
public class ListPresenter extends RequestHelper implements LoginPresenter {

    public ListPresenter(MQManager manager) {
        super(manager);
    }

    /**
     * Each call fetches the auth store anew through ServiceFactory.create(manager). No store
     * reference is kept in this class.
     */
    private void saveAccount(UserAuth auth) {
        ServiceFactory.create(manager).authStore().saveAuthResult(auth);
    }

    private void clearAccount() {
        ServiceFactory.create(manager).authStore().clearAuthResult();
    }

    /**
     * Does nothing when the token is null or nobody is signed in. Otherwise it swaps the token
     * inside the stored UserAuth and writes that UserAuth back.
     */
    private void updateToken(AccessToken token) {
        if (token != null) {
            UserAuth auth = getAuthResult();
            if (auth != null) {
                auth.setAuthInfo(token);
                saveAccount(auth);
            }
        }
    }

    /**
     * Follows the same rule as updateToken: the profile is stored only into an existing sign-in,
     * and a null user is ignored.
     */
    final void updateProfile(User user) {
        if (user != null) {
            UserAuth auth = getAuthResult();
            if (auth != null) {
                auth.setUser(user);
                saveAccount(auth);
            }
        }
    }

    // a reply whose data is a UserAuth signs the user in
    private MQHttpRequestManager.MQHttpRequestListener signInListener(final ApiCallback callback) {
        // Shared by password login and platform login, so both store the UserAuth the same way
        // before replying with it.
        return new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess()) {
                    UserAuth auth = response.parseData(UserAuth.class);
                    // The UserAuth is stored before the callback runs, so code in the callback
                    // already sees the user as signed in.
                    saveAccount(auth);
                    replyObject(callback, auth);
                } else {
                    replyError(callback, response.getMessage());
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                // Every listener in this class answers a transport failure with replyEmpty rather
                // than an error.
                replyEmpty(callback);
            }
        };
    }

    @Override
    public void login(String account, String password, ApiCallback callback) {
        // Validation fails fast. The account is checked before the password, and each failure
        // replies with its own message without any request being sent.
        if (!InputValidator.isValidAccount(account)) {
            replyError(callback, "手机号或邮箱格式不正确");
            return;
        }
        if (!InputValidator.isValidPassword(password)) {
            replyError(callback, "密码格式不正确");
            return;
        }
        // The device's ANDROID_ID goes into the login URL, and a null ID is sent as an empty
        // string.
        String device = Settings.Secure.getString(manager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String url = manager.util().str().format(UrlConstants.LOGIN_BY_PASSWORD, "13", device == null ? "" : device);
        manager.post(url, AccountService.credentials(account, password), signInListener(callback));
    }

    @Override
    public void loginWithPlatform(String platform, String unionid, String nickname, String avatar, ApiCallback callback) {
        String url = manager.util().str().format(UrlConstants.PLATFORM_LOGIN, platform, unionid, nickname, avatar);
        manager.get(url, signInListener(callback));
    }

    @Override
    public void checkAccount(String account, ApiCallback callback) {
        if (!InputValidator.isValidAccount(account)) {
            replyError(callback, "请输入正确的手机号码或邮箱");
            return;
        }
        // Unlike login, this request sends no device ID.
        String url = manager.util().str().format(UrlConstants.CHECK_ACCOUNT, account, "13");
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess()) {
                    // The data of a successful reply must be a JSON object that holds an integer
                    // exist. A value of 1 replies true, and any other number replies false.
                    JSONObject jsonObject = manager.util().json().parse(response.getData());
                    try {
                        replyObject(callback, jsonObject.getInt("exist") == 1);
                        return;
                    } catch (Exception ignored) {
                    }
                }
                // Reached when the server refuses, and also when exist is missing or unreadable.
                // In the second case the reply is an error that carries the message of a reply
                // that itself succeeded.
                replyError(callback, response.getMessage());
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void register(String account, String password, String repassword, String nickname, ApiCallback callback) {
        // The stored open time becomes the value in the register URL. A value of 0 means none was
        // stored, and the current time is used in its place.
        long id = ServiceFactory.create(manager).authStore().getOpenTime();
        if (id == 0)
            id = manager.util().date().time();
        String url = manager.util().str().format(UrlConstants.REGISTER, id);

        RegisterRequestBuilder builder = new RegisterRequestBuilder(manager);
        builder.setAccount(account);
        builder.setPassword(password);
        builder.setNickname(nickname);

        // The account and nickname are checked as read back from the builder, but the password
        // checks use the raw arguments. The order is account, nickname, password length, then the
        // match.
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
        // A null repassword fails this equality check, so it gets the mismatch message.
        if (!password.equals(repassword)) {
            replyError(callback, "两次输入的密码不一致");
            return;
        }

        manager.post(url, builder.build(), new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess()) {
                    // Registering does not sign the user in. Only the server's message is passed
                    // on.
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
    public void deleteAccount(String account, String password, ApiCallback callback) {
        // Goes through the inherited post. Its v7 response carries the parsed server reply as
        // app.model.ApiResponse data, which replyFromResult then turns into the answer.
        post(UrlConstants.DELETE_ACCOUNT, AccountService.credentials(account, password), new ApiCallback() {
            @Override
            public void onResult(app.response.v7.ApiResponse rsp) {
                if (rsp.isSuccess()) {
                    replyFromResult(callback, rsp.getData(ApiResponse.class));
                } else {
                    replyError(callback, rsp.getMessage());
                }
            }
        });
    }

    // the token is renewed through REFRESH_TOKEN; a refused renewal signs the user out
    void refreshSession(AccessToken token, ApiCallback callback) {
        // The current access token is sent in the URL to obtain a new one.
        String url = manager.util().str().format(UrlConstants.REFRESH_TOKEN, token.getAccessToken());
        manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
            @Override
            public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                ApiResponse response = ApiResponse.parse(manager, result.getResult());
                if (response.isSuccess()) {
                    updateToken(response.parseData(AccessToken.class));
                    // Replies with the token read back from the store after updateToken, not with
                    // the parsed reply.
                    replyObject(callback, getAuthResult().getAuthInfo());
                } else {
                    // A refused renewal clears the stored sign-in, so isLoggedIn turns false from
                    // then on.
                    clearAccount();
                    replyError(callback, "账号已经过期，请重新登录！");
                }
            }

            @Override
            public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                replyEmpty(callback);
            }
        });
    }

    @Override
    public void requestToken(ApiCallback callback) {
        // There are three paths. With no sign-in it replies without any request. An expired token
        // goes straight to renewal. Otherwise the server verifies the token first.
        final UserAuth auth = getAuthResult();
        if (auth == null) {
            replyWithString(callback, "您还没有登录账号");
        } else if (auth.isExpired()) {
            refreshSession(auth.getAuthInfo(), callback);
        } else {
            String url = manager.util().str().format(UrlConstants.VERIFY_TOKEN, auth.getAuthInfo().getAccessToken());
            manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                    if (ApiResponse.parse(manager, result.getResult()).isSuccess()) {
                        replyObject(callback, auth.getAuthInfo());
                    } else {
                        // A token the server rejects is not treated as final. One renewal is
                        // tried, and only if that renewal is refused is the user signed out.
                        refreshSession(auth.getAuthInfo(), callback);
                    }
                }

                @Override
                public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                    replyEmpty(callback);
                }
            });
        }
    }

    @Override
    public void loadUserInfo(ApiCallback callback) {
        // The profile request is made only after requestToken succeeds, so it always uses a token
        // that was verified or renewed.
        requestToken(new ApiCallback() {
            @Override
            public void onResult(app.response.v7.ApiResponse rsp) {
                if (!rsp.isSuccess()) {
                    replyError(callback, rsp.getMessage());
                    return;
                }
                // The data here is the AccessToken that requestToken replies with on success.
                String accessToken = rsp.getData(AccessToken.class).getAccessToken();
                // The session key comes from the stored sign-in, read after any renewal that
                // requestToken made.
                String url = manager.util().str().format(UrlConstants.USER_PROFILE, accessToken, getAuthResult().getSessionKey());
                manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                    @Override
                    public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                        ApiResponse response = ApiResponse.parse(manager, result.getResult());
                        if (response.isSuccess()) {
                            User user = response.parseData(User.class);
                            // The fetched profile is written into the stored sign-in before the
                            // callback receives it.
                            updateProfile(user);
                            replyObject(callback, user);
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
        });
    }

    @Override
    public boolean isLoggedIn() {
        // Signed in means only that the store holds a UserAuth. No expiry or server check is made
        // here.
        return getAuthResult() != null;
    }

    @Override
    public boolean checkLogin() {
        // When not signed in, it opens the login screen over the current BaseActivity, shows a
        // toast and returns false.
        if (isLoggedIn()) return true;
        LoginHelper.open(manager.getActivity(BaseActivity.class));
        manager.toast("您还没有登录账号，请先去登录账号！");
        return false;
    }

    @Override
    public User getUser() {
        UserAuth auth = getAuthResult();
        return auth != null ? auth.getUser() : null;
    }

    @Override
    public UserAuth getAuthResult() {
        return ServiceFactory.create(manager).authStore().getAuthResult();
    }

    @Override
    public void logout() {
        // Only clears the stored sign-in. The server is not contacted.
        clearAccount();
    }
}
