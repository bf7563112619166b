// Stand-in for ShareSDK (sign-in/share service not served here); written from its callers.
package cn.sharesdk.framework;

import java.util.Map;

/**
 * Hands out platforms. Sign-in and share are never done here: they answer "cancelled", unless a
 * test's own call to setTestOutcome says otherwise.
 */
public class ShareSDK {

    public static final int COMPLETE = 1;
    public static final int CANCEL = 0;
    public static final int ERROR = -1;

    static int outcome = CANCEL;
    static Map<String, String> accountData;

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /**
     * Test hook only: the answer later authorize() and OnekeyShare.show() calls give (COMPLETE,
     * CANCEL or ERROR) and, for a completed sign-in, the account data PlatformDb returns.
     */
    public static void setTestOutcome(int testOutcome, Map<String, String> testAccountData) {
        outcome = testOutcome;
        accountData = testAccountData;
    }
}
