/*
 * Shows the payment page for one coin-recharge order and wires its buttons once the order detail
 * has loaded. The order id arrives in the launching intent under "KEY_ORDER_ID" and is sent to the
 * coin service's loadDetail. Only a successful response binds the copy, pay and customer-service
 * buttons, and every listener captures that loaded Order. The Alipay and WeChat buttons first
 * check that the matching app is present, then pass the order id to their pay helpers. A
 * successful Alipay payment fires "CoinRechargeActivityGoldInfoReload" and closes the page, and a
 * failed load shows the server message and finishes.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valsanor.gtedu.R;

import java.util.List;

import alipay.PayHelper;
import alipay.PayResult;
import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.model.Order;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import wxpay.WxPayHelper;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class CoinOrderActivity extends BaseRatingActivity {

    /**
     * getOrderId reads the id back from the same "KEY_ORDER_ID" extra, so the two keys must stay
     * identical.
     */
    public static void start(BaseActivity activity, String orderId){
        Intent intent = new Intent(activity, CoinOrderActivity.class);
        intent.putExtra("KEY_ORDER_ID", orderId);
        activity.startActivityAnimate(intent);
    }

    /**
     * Asks the package manager whether any activity handles the alipays scheme URI; a null
     * component means nothing can open it, and that is treated as Alipay not being installed.
     */
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Walks every installed package and returns true on the first exact match of the WeChat
     * package name; a null list or no match gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @MQBindElement(R.id.tv_vip_due)
    ElementRef contactServiceButton;

    @MQBindElement(R.id.tv_item_name)
    ElementRef itemNameView;

    @MQBindElement(R.id.tv_free)
    ElementRef copyVoucherButton;

    @MQBindElement(R.id.tv_titile)
    ElementRef aliPayButton;

    @MQBindElement(R.id.tv_title)
    ElementRef wxPayButton;

    @MQBindElement(R.id.tv_tip)
    ElementRef orderIdText;

    @MQBindElement(R.id.tv_status)
    ElementRef onlineServiceButton;

    @MQBindElement(R.id.ll_refresh_recommend)
    ElementRef orderIdRow;

    /**
     * getStringExtra returns null when the extra is absent, for example when the page is started
     * without going through start.
     */
    public String getOrderId(){
        return getIntent().getStringExtra("KEY_ORDER_ID");
    }

    @Override
    protected void onInit() {

        showNavBar("学习币充值", true);
        // the shared layout keeps the WeChat pay button hidden for the v7 page that also uses it
        wxPayButton.visible($.VISIBLE);
        // The overlay stays up until onResult closes it, on both the success and the failure path.
        $.openLoading();
        AltServiceFactory.create($).coinService().loadDetail(getOrderId(),
                new ResponseCallback() {
                    // Used by the order-id row; it copies through the $ helper, while the voucher
                    // button writes to ClipboardManager directly.
                    private void copyOrderId(Order order, MQElement view) {
                        CoinOrderActivity.this.$.clipboardText(order.getOrderId());
                        CoinOrderActivity.this.$.toast("订单编号复制成功了！");
                    }

                    // Used by onlineServiceButton; it opens the same customer-service screen as
                    // contactServiceButton but records no stat event.
                    private void openService(MQElement view) {
                        AltServiceFactory.create($).contactService().openCustomerService();
                    }

                    @Override
                    public void onResult(Response response) {
                        $.closeLoading();
                        if (response.isSuccess()) {
                            // Every listener below closes over this order, so each button acts on
                            // the id loaded here; until this response arrives, none of the buttons
                            // has a listener.
                            Order order = response.getData(Order.class);
                            // For example, title "购买100币" with price 10 gives "您正在购买100币，需要支付10元".
                            itemNameView.text("您正在" + order.getTitle() + "，需要支付" + order.getPrice() + "元");
                            orderIdText.text(order.getOrderId());
                            orderIdRow.click(b -> copyOrderId(order, b));
                            copyVoucherButton.click(new MQElement.MQOnClickListener() {
                                @Override
                                public void onClick(MQElement view) {
                                    AltServiceFactory.create($).statService().recordEvent("707","点击复制充值凭证");
                                    // The plain-text clip labelled "Label" replaces whatever was
                                    // on the clipboard.
                                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData mClipData = ClipData.newPlainText("Label", order.getOrderId());
                                    cm.setPrimaryClip(mClipData);
                                    $.toast("充值凭证复制成功，请尽快发送给客服处理！");
                                }
                            });
                            aliPayButton.click(new MQElement.MQOnClickListener() {
                                @Override
                                public void onClick(MQElement view) {

                                    // The check runs on each tap rather than at load time, so
                                    // installing Alipay while the page is open takes effect on the
                                    // next tap.
                                    if(checkAliPayInstalled($.getContext())) {
                                        PayHelper aliPayHelper = new PayHelper($);
                                        aliPayHelper.setOrderInfo(order.getOrderId());
                                        aliPayHelper.pay(new PayHelper.PayCallback() {
                                            @Override
                                            public void onResult(int resultStatus, PayResult result) {
                                                // 1 is success, 0 is failure and -1 is cancel; any
                                                // other status shows nothing and leaves the page
                                                // open.
                                                if (resultStatus == 1) {
                                                    // The event name must match the one
                                                    // CoinRechargeActivity registers with setEvent, or
                                                    // its gold info will not reload.
                                                    $.fireEvent("CoinRechargeActivityGoldInfoReload");
                                                    $.toast("充值成功");
                                                    CoinOrderActivity.this.finish();
                                                } else if (resultStatus == 0) {
                                                    $.toast("支付失败，请重试");
                                                } else if (resultStatus == -1) {
                                                    $.toast("取消支付");
                                                }
                                            }
                                        });
                                    }else{
                                        $.toast("检测到您没有安装支付宝，无法使用支付宝付款。");
                                    }
                                }
                            });

                            wxPayButton.click(new MQElement.MQOnClickListener() {
                                @Override
                                public void onClick(MQElement view) {


                                    if(isWeixinAvilible($.getContext())) {
                                        WxPayHelper wxpay = WxPayHelper.getInstance($);
                                        // The failure listener is set through the class rather
                                        // than the instance, and it is set before pay so that a
                                        // failure reported during the payment reaches this toast.
                                        WxPayHelper.setFailureListener(new WxPayHelper.OnFailureListener() {

                                            @Override
                                            public void onFailure() {
                                                $.toast("支付失败，请重试");
                                            }

                                        });

                                        wxpay.pay(order.getOrderId());
                                    }else{
                                        $.toast("检测到您没有安装微信，无法使用微信付款。");
                                    }
                                }
                            });

                            contactServiceButton.click(new MQElement.MQOnClickListener() {
                                @Override
                                public void onClick(MQElement view) {
                                    //联系客服
                                    AltServiceFactory.create($).statService().recordEvent("708","点击金币充值页面联系客服");
                                    AltServiceFactory.create($).contactService().openCustomerService();
                                }
                            });

                            onlineServiceButton.click(b -> openService(b));
                        } else {
                            // After a failed load the page closes, so it never stays open showing
                            // an order whose buttons were never bound.
                            $.toast(response.getMessage());
                            finish();
                        }
                    }
                }
        );
    }

    ;

    @Override
    protected int onLayout() {
        return R.layout.activity_coin_order;
    }
}
