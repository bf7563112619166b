package app.callback;

import com.valsanor.gtedu.model.response.ThirdAuthResultModel;

/**
 * Third-party sign-in by type; the result comes back through the listener with an action code.
 */
public interface ThirdAuthCallback {
    interface AuthResultListener {
        void onAuthResult(int action, ThirdAuthResultModel user);
    }

    void onThirdAuth(String type, AuthResultListener listener);
}
