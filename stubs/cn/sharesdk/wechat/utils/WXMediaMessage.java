// Stand-in for ShareSDK's WeChat WXMediaMessage (sign-in/share service not served here); written from its callers.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
