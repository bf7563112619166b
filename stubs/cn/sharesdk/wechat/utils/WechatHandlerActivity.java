// Stand-in for ShareSDK's WechatHandlerActivity (sign-in/share service not served here); written from its callers.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen WeChat opens with a message for this app. No WeChat talks to it here, so no message
 * ever arrives; it closes at once.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** A message WeChat shows from this app. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }

    /** A message WeChat asks this app for. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }
}
