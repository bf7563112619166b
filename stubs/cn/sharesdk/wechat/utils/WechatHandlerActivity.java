// Stand-in for ShareSDK's WechatHandlerActivity (sign-in/share service not served here); written from its callers.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pay.AppConfig;

/**
 * The screen WeChat opens with a message for this app. The served WeChat OpenSDK reads WeChat's intent;
 * a show-message request goes to onShowMessageFromWXReq with its message, a get-message request (which
 * carries none) to onGetMessageFromWXReq with null. Then it closes.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppConfig.appId).handleIntent(getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                if (req instanceof ShowMessageFromWX.Req) {
                    onShowMessageFromWXReq(message(((ShowMessageFromWX.Req) req).message));
                } else if (req instanceof GetMessageFromWX.Req) {
                    onGetMessageFromWXReq(null);
                }
            }

            @Override
            public void onResp(BaseResp resp) {
            }
        });
        finish();
    }

    // The OpenSDK's message in ShareSDK's types: an app-extend object keeps its extInfo, other media none.
    private static WXMediaMessage message(com.tencent.mm.opensdk.modelmsg.WXMediaMessage wx) {
        WXMediaMessage msg = new WXMediaMessage();
        if (wx.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
            WXAppExtendObject extend = new WXAppExtendObject();
            extend.extInfo = ((com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) wx.mediaObject).extInfo;
            msg.mediaObject = extend;
        }
        return msg;
    }

    /** A message WeChat shows from this app. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }

    /** A message WeChat asks this app for. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }
}
