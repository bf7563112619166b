/*
 * Starts third-party auth by type and returns an action code and ShareInfo to the listener.
 */
package app.callback;

import app.model.ShareInfo;

public interface ThirdAuthCallback {
    interface AuthResultListener {
        void onAuthResult(int action, ShareInfo user);
    }

    void onThirdAuth(String type, AuthResultListener listener);
}
