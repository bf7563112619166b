package app.contract.v7;

import app.model.AuthResult2;

/**
 * Third-party sign-in (WeChat and others).
 */
public interface AuthRepository {
    void login(String platform, LoginCallback callback);

    interface LoginCallback {
        void onResult(int code, AuthResult2 result);
    }
}
