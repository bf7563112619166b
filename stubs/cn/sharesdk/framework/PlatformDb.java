// Stand-in for ShareSDK's PlatformDb (sign-in/share service not served here); written from its callers.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The account data a completed sign-in left on a platform, by key ("userID", "token", "icon",
 * "nickname" and any other, such as "unionid").
 */
public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();

    void putAll(Map<String, String> data) {
        if (data != null) {
            values.putAll(data);
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getToken() {
        return values.get("token");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getUserName() {
        return values.get("nickname");
    }
}
