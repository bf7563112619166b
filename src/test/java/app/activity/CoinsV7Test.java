/*
 * Covers the v7 coin screens (task list, exchange, recharge and order, VIP purchase) with accounts
 * funded on the backend before login. loginV7 registers a random number, funds it through fund,
 * then logs in, so each screen reads the balance and VIP state the test chose. PORT, the screen
 * helpers and the dialog helper ok come from app.ui.CoinsTest. One test swaps in a failing config
 * handler on the backend and removes it again in finally.
 */
package app.activity;

import static app.TestSupport.idleUntil;
import static app.ui.CoinsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.valsanor.gtedu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.base.ServiceFactory;
import app.contract.v7.LoginPresenter;
import m.query.main.MQManager;

@RunWith(RobolectricTestRunner.class)
public class CoinsV7Test {

    @BeforeClass
    public static void backend() {
        server.Backend.start(PORT);
    }

    /** Registers and logs in a new account through the v7 ListPresenter, with coins and VIP time. */
    static String loginV7(int coins, long vipTime) throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter account = ServiceFactory.create(new MQManager(a)).accountService();
        // The number is 137 followed by eight digits from 10000000 to 99999998, eleven digits in
        // all. It is random rather than clock-based like newPhone.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        boolean[] done = {false};
        // Only the completion of the register call matters, so the reply is ignored.
        account.register(phone, "abc123456", "abc123456", "小刚", r -> done[0] = true);
        idleUntil(() -> done[0]);
        // Funding comes between registration and login, so the login already returns the chosen
        // coins and VIP time.
        fund(phone, coins, vipTime);
        account.login(phone, "abc123456", r -> { });
        // The login reply is ignored; the presenter's logged-in state is the signal that it
        // worked.
        assertTrue(idleUntil(account::isLoggedIn));
        return phone;
    }

    @Test
    public void tasksSignInShareAndStoreGradeRaiseTheBalance() throws Exception {
        loginV7(0, 0);
        ActivityController<CoinTaskActivity> c = Robolectric.buildActivity(CoinTaskActivity.class).setup();
        CoinTaskActivity a = c.get();
        // Sign-in pays 5 coins, the first rise from a zero balance.
        clickInRow(a, "每日签到", R.id.btn_do);
        assertTrue(shown(a, "5个金币") && ShadowToast.showedToast("签到成功，5金币奉上！"));
        clickInRow(a, "分享APP", R.id.btn_do);
        assertTrue(idleUntil(() -> ShadowToast.showedToast("取消分享")));
        clickInRow(a, "应用评分", R.id.btn_do);
        assertEquals("market://details?id=com.valsanor.gtedu", shadowOf(a).getNextStartedActivity().getDataString());
        // The recorded rating time is moved 11 seconds back before the pause and resume cycle, so
        // the screen credits the rating on return. The balance goes from 5 to 25, so the first
        // rating pays 20.
        a.lastRatingTime.add(Calendar.SECOND, -11);
        c.pause().resume();
        assertTrue(shown(a, "25个金币"));
        ok("首评学习币已奉上");
        // A completed app share then brings the total to 35, which is 10 more.
        shareAppAndOpenLink(a, R.id.btn_do);
        shareAppIsDone(CoinTaskActivity.class, "35个金币", R.id.tv_lesson_item_name);
        // The recharge and exchange links are looked up beneath the view with the
        // glide_custom_view_target_tag id, and each opens its screen.
        a.findViewById(m.query.R.id.glide_custom_view_target_tag).findViewById(R.id.tv_recharge_coin).performClick();
        assertEquals(CoinRechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(m.query.R.id.glide_custom_view_target_tag).findViewById(R.id.tv_change_coin).performClick();
        assertEquals(CoinExchangeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exchangeBuysVipWithCoinsAndIsRefusedWithTooFew() throws Exception {
        loginV7(350, 0);
        CoinExchangeActivity a = start(CoinExchangeActivity.class, null);
        assertTrue(shown(a, "350个金币") && shown(a, "未开通VIP会员"));
        clickInRow(a, "7天VIP", R.id.btn_change);
        // Confirming spends 300 of the 350 coins, leaving 50, and VIP shows as active.
        ok("确定要消耗300金币，7天VIP吗？");
        assertTrue(shown(a, "50个金币") && shown(a, "已开通VIP会员"));
        assertTrue(ShadowToast.showedToast("兑换成功，7天VIP已到账"));
        // This item costs 100 coins. With 50 left it is refused, and the toast names the 50
        // missing.
        clickInRow(a, "10资源币", R.id.btn_change);
        ok("确定要消耗100金币");
        assertTrue(idleUntil(() -> ShadowToast.showedToast("金币不足，还差50金币")));
    }

    @Test
    public void rechargeCreatesAnOrderThatStaysUnpaid() throws Exception {
        installWallets();
        loginV7(0, 0);
        CoinRechargeActivity r = start(CoinRechargeActivity.class, null);
        // Choosing the 100-coin package creates an order and starts CoinOrderActivity, with the
        // order's id in KEY_ORDER_ID.
        clickInRow(r, "100金币", R.id.rl_ad_container);
        assertTrue(idleUntil(() -> shadowOf(r).peekNextStartedActivity() != null));
        Intent next = shadowOf(r).getNextStartedActivity();
        String orderId = next.getStringExtra("KEY_ORDER_ID");
        CoinOrderActivity a = start(CoinOrderActivity.class, next);
        assertTrue(shown(a, orderId) && shown(a, "您正在购买100金币，需要支付6.0元"));
        // The order screen offers no WeChat-pay option.
        assertNull(app.TestSupport.findText(a.getWindow().getDecorView(), "微信支付"));
        a.findViewById(R.id.ll_refresh_recommend).performClick();
        assertEquals(orderId, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // The payment fails, and the order screen stays open so the user can try again.
        a.findViewById(m.query.R.id.tv_tab_title).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("支付失败，请重试")));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tv_user_name).performClick();
        assertEquals("app.activity.ServiceCustomerActivity2", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseVipShowsPlansCommentsRecordsAndAlipayStaysUnpaid() throws Exception {
        installWallets();
        loginV7(0, 0);
        PurchaseVipActivity a = start(PurchaseVipActivity.class, null);
        assertTrue(shown(a, "年度VIP") && shown(a, "需支付30元，点击立即下单 >>"));
        assertTrue(shown(a, "阿杰") && shown(a, "1分钟前【小林】购买了开通了年度VIP"));
        // Choosing the annual plan raises the price from the default 30 to 198.
        clickInRow(a, "年度VIP", R.id.rl_taobao_loading);
        assertTrue(shown(a, "需支付198元，点击立即下单 >>"));
        a.findViewById(com.awen.photo.R.id.root_fl).performClick();
        a.findViewById(R.id.btn_order).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("支付失败，请重试")));
        // Leaving asks for confirmation first; the screen finishes only after ok accepts the
        // dialog.
        a.finish();
        ok("确定要离开吗？");
        assertTrue(a.isFinishing());
    }

    @Test
    public void purchaseVipStillShowsItsPlansWhenTheConfigRequestFails() throws Exception {
        loginV7(0, 0);
        // The backend keeps its HttpServer in the system properties under "server.Backend:" plus
        // the port, which lets the test add a handler.
        com.sun.net.httpserver.HttpServer http = (com.sun.net.httpserver.HttpServer) System.getProperties().get("server.Backend:" + PORT);
        // The more specific /api/config context takes the config requests and answers 500 with no
        // body. Removing it in finally restores the normal config for the other tests.
        http.createContext("/api/config", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        try {
            PurchaseVipActivity a = start(PurchaseVipActivity.class, null);
            assertTrue(shown(a, "需支付30元，点击立即下单 >>"));
        } finally {
            http.removeContext("/api/config");
        }
    }

    @Test
    public void highestLevelUsersAreToldInsteadOfOpeningPurchaseVip() throws Exception {
        // The large VIP time makes the account count as holding the highest level, as the toast
        // below confirms.
        loginV7(0, 5_000_000_000L);
        CoinTaskActivity a = start(CoinTaskActivity.class, null);
        assertTrue(shown(a, "已开通VIP会员"));
        PurchaseVipActivity.open(new MQManager(a));
        assertTrue(ShadowToast.showedToast("您已开通最高权限，无需再次开通"));
        // No purchase screen is started, only the toast.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
