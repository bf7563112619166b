// Stand-in for ShareSDK's WeChat platform (sign-in/share service not served here); written from its callers.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
