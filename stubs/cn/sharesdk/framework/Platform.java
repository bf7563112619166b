// Stand-in for ShareSDK's Platform (sign-in/share service not served here); written from its callers.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A third-party account platform. No sign-in service is reachable here, so authorize() answers
 * on the main thread with the outcome ShareSDK holds: cancelled, unless a test set another.
 */
public class Platform {

    static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean authValid = false;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's own app (single sign-on) is used; the answer is the same either way here. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return authValid;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ShareSDK.outcome == ShareSDK.COMPLETE) {
                    db.putAll(ShareSDK.accountData);
                    authValid = true;
                }
                answer(listener, ACTION_AUTHORIZING);
            }
        });
    }

    /** Gives target the outcome ShareSDK holds; OnekeyShare answers through it too. */
    public void answer(PlatformActionListener target, int action) {
        if (target == null) {
            return;
        }
        if (ShareSDK.outcome == ShareSDK.COMPLETE) {
            target.onComplete(this, action, new HashMap<String, Object>());
        } else if (ShareSDK.outcome == ShareSDK.ERROR) {
            target.onError(this, action, new IllegalStateException("no sign-in/share service here"));
        } else {
            target.onCancel(this, action);
        }
    }
}
