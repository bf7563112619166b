/*
 * Declares v8 third-party sign-in, which reports an int code and a ShareInfo rather than the
 * ThirdAuthResult of the v7 AuthRepository.
 */
package app.contract.v8;

import app.model.ShareInfo;

/**
 * Third-party sign-in (v8).
 */
public interface LoginService {
    void authorize(String platformName, LoginCallback callback);

    interface LoginCallback {
        /**
         * code: 1 success, 0 cancelled, -1 error.
         */
        void onResult(int code, ShareInfo info);
    }
}
