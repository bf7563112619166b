// Stand-in for ShareSDK's WeChat WXAppExtendObject (sign-in/share service not served here); written from its callers.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
