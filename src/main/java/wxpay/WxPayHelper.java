/*
 * Builds a payment request from the pay-info JSON and sends it through the WeChat SDK. pay first
 * leaves a callback in PayCallbackHolder for the result, then builds and sends the request. If
 * sending fails, the callback is cleared and the static failure listener is told; a later failure
 * result reaches that listener through fail as well.
 */
package wxpay;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import m.query.main.MQManager;
import pay.AppConfig;
import pay.PayCallbackHolder;

/**
 * Sends a WeChat payment request built from the server's pay info (JSON with appid, partnerid,
 * prepayid, package, noncestr, timestamp and sign). WeChat answers through WXPayEntryActivity to
 * the callback left in PayCallbackHolder. When the request cannot be sent (WeChat not installed,
 * bad pay info) the failure listener is told at once.
 */
public class WxPayHelper {

    /**
     * Static, so one listener serves every instance and stays set until replaced.
     */
    static OnFailureListener failureListener;

    MQManager $;

    WxPayHelper(MQManager $) {
        this.$ = $;
    }

    public static WxPayHelper getInstance(MQManager $) {
        return new WxPayHelper($);
    }

    public static void setFailureListener(OnFailureListener listener) {
        failureListener = listener;
    }

    public void pay(String payInfo) {
        // Set before sending so the result screen finds it however fast the answer comes.
        PayCallbackHolder.setCallback(new PayCallbackHolder.PayCallback() {
            @Override
            public void onSuccess() {
                $.toast("支付成功");
                // Events fired so other screens can react to the payment.
                $.fireEvent("order_pay_success");
                $.fireEvent("CoinRechargeActivityGoldInfoReload");
            }

            @Override
            public void onFailure() {
                fail();
            }

            @Override
            public void onCancel() {
                $.toast("取消支付");
            }
        });
        // Created with AppConfig.appId, while registerApp below uses the appid from the pay info.
        IWXAPI api = WXAPIFactory.createWXAPI($.getContext(), AppConfig.appId);
        PayReq req = new PayReq();
        try {
            // A missing key or bad JSON throws, and req becomes null.
            JSONObject json = new JSONObject(payInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (Exception e) {
            req = null;
        }
        // Evaluated left to right: with no request nothing else is tried, and registering comes
        // before sending.
        if (req == null || !api.isWXAppInstalled() || !api.registerApp(req.appId) || !api.sendReq(req)) {
            // Cleared so no result can reach the callback of a request that was never sent.
            PayCallbackHolder.setCallback(null);
            fail();
        }
    }

    void fail() {
        if (failureListener != null) {
            failureListener.onFailure();
        }
    }

    public interface OnFailureListener {
        void onFailure();
    }
}
