/*
 * Declares v7 third-party sign-in, which answers with an int code and a ThirdAuthResult through
 * the nested LoginCallback.
 */
package app.contract.v7;

import app.model.ThirdAuthResult;

/**
 * Third-party sign-in (WeChat and others).
 */
public interface AuthRepository {
    void login(String platform, LoginCallback callback);

    interface LoginCallback {
        void onResult(int code, ThirdAuthResult result);
    }
}
