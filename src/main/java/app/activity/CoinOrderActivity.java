/*
 * Shows one coin-recharge order and lets the user pay it with Alipay or pass its id to customer
 * service. launch stores the order id as the "KEY_ORDER_ID" extra, getOrderId reads it back, and
 * onInit loads the order with that id. Every click handler is bound only inside the success
 * callback, so each one captures the loaded Order. A paid order fires
 * "CoinRechargeActivityGoldInfoReload", which CoinRechargeActivity listens for to refresh its gold
 * display, and then closes this page.
 */
package app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.base.ServiceFactory;
import com.valsanor.gtedu.R;

import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;
import app.model.Order;
import alipay.PayHelper;
import alipay.PayResult;

public class CoinOrderActivity extends BaseActivity {

    @MQBindElement(R.id.tv_user_name)
    ViewElement contactServiceView;

    @MQBindElement(R.id.tv_gold_coin)
    ViewElement orderTitleView;

    @MQBindElement(R.id.tv_forget_password)
    ViewElement copyVoucherView;

    @MQBindElement(m.query.R.id.tv_tab_title)
    ViewElement alipayButton;

    @MQBindElement(R.id.tv_speed)
    ViewElement orderIdView;

    @MQBindElement(R.id.tv_recharge_coin)
    ViewElement serviceChatView;

    @MQBindElement(R.id.ll_refresh_recommend)
    ViewElement copyOrderIdView;

    /**
     * Reports whether any installed app can open an ACTION_VIEW intent for the alipays scheme URI.
     * resolveActivity returns null when no activity matches, and that is taken to mean Alipay is
     * not installed.
     */
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * The id must go under the same extra key that getOrderId reads; otherwise getStringExtra
     * returns null and the order request is sent without an id.
     */
    public static void launch(BaseActivity activity, String id) {
        Intent intent = new Intent(activity, CoinOrderActivity.class);
        intent.putExtra("KEY_ORDER_ID", id);
        activity.startActivityAnimate(intent);
    }

    public String getOrderId() {
        return getIntent().getStringExtra("KEY_ORDER_ID");
    }

    @Override
    protected void onInit() {
        showNavBar("学习币充值", true);

        // The loading overlay opened here is closed first thing in the callback, on success and on
        // failure alike.
        $.openLoading();
        ServiceFactory.create($).coinService().loadOrder(getOrderId(), new ApiCallback() {

            @Override
            public void onResult(ApiResponse response) {
                $.closeLoading();
                // On failure the server message is shown and the page closes, since nothing on it
                // works without a loaded order.
                if (response.isSuccess()) {
                    Order orderInfo = response.getData(Order.class);

                    orderTitleView.text("您正在" + orderInfo.getTitle() + "，需要支付" + orderInfo.getPrice() + "元");
                    orderIdView.text(orderInfo.getOrderId());

                    // Both copy handlers put the same order id on the clipboard. This one goes
                    // through the $ helper; the one below uses ClipboardManager directly and also
                    // records event "707".
                    copyOrderIdView.click((self) -> {
                        $.clipboardText(orderInfo.getOrderId());
                        $.toast("订单编号复制成功了！");
                    });

                    copyVoucherView.click(new MQElement.MQOnClickListener() {

                        @Override
                        public void onClick(MQElement e) {
                            ServiceFactory.create($).statService().trackEvent("707", "点击复制充值凭证");

                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Label", orderInfo.getOrderId());
                            clipboard.setPrimaryClip(clip);

                            $.toast("充值凭证复制成功，请尽快发送给客服处理！");
                        }
                    });

                    // The install check runs on every tap, not once at load, so installing Alipay
                    // while the page is open takes effect on the next tap.
                    alipayButton.click(new MQElement.MQOnClickListener() {

                        @Override
                        public void onClick(MQElement e) {
                            if (checkAliPayInstalled($.getContext())) {
                                PayHelper payHelper = new PayHelper($);
                                payHelper.setOrderInfo(orderInfo.getOrderId());
                                // Status 1 refreshes the recharge page's gold display through the
                                // event, shows a success toast and finishes. Statuses 0 and -1
                                // only show a toast, and any other status does nothing, which
                                // leaves the user on the page.
                                payHelper.pay(new PayHelper.PayCallback() {

                                    @Override
                                    public void onResult(int resultStatus, PayResult payResult) {

                                        if (resultStatus == 1) {
                                            $.fireEvent("CoinRechargeActivityGoldInfoReload");
                                            $.toast("充值成功");
                                            finish();
                                        } else if (resultStatus == 0) {
                                            $.toast("支付失败，请重试");
                                        } else if (resultStatus == -1) {
                                            $.toast("取消支付");
                                        }
                                    }
                                });
                            } else {
                                $.toast("检测到您没有安装支付宝，无法使用支付宝付款。");
                            }
                        }
                    });

                    contactServiceView.click(new MQElement.MQOnClickListener() {

                        @Override
                        public void onClick(MQElement e) {
                            ServiceFactory.create($).statService().trackEvent("708", "点击金币充值页面联系客服");
                            ServiceFactory.create($).contactService().openServiceChat();
                        }
                    });

                    // Opens the same service chat as contactServiceView but records no statistics
                    // event.
                    serviceChatView.click((self) -> {
                        ServiceFactory.create($).contactService().openServiceChat();
                    });

                } else {
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_coin_order;
    }
}
