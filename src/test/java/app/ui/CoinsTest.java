/*
 * Covers the coin screens end to end. A task list earns coins for sign-in, sharing, adding the
 * service contact and rating the app; an exchange screen spends them; and a recharge flow creates
 * an order that stays unpaid. login() registers an account, then funds it in the backend's private
 * accounts map through reflection before signing in. The row helpers find a view by the text its
 * list row shows. ShareSDK's test outcome is set to complete only around one share and always put
 * back to cancel.
 */
package app.ui;

import static app.TestSupport.findText;
import static app.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsanor.gtedu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import app.contract.v8.AccountService;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import app.request.alt.AltServiceFactory;
import m.query.main.MQManager;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /** 8090 unless the address setting points elsewhere. */
    public static final int PORT = java.net.URI.create(app.api.ApiEndpoints.HOST).getPort();

    @BeforeClass
    public static void backend() {
        server.Backend.start(PORT);
    }

    /** Registers and logs in a new account through the v8 services; the backend gives it coins and VIP time. */
    public static AccountService login(int coins, long vipTime) throws Exception {
        // A bare Activity, needed only as the Context for MQManager.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AccountService account = AltServiceFactory.create(new MQManager(a)).accountService();
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        boolean[] done = {false};
        // register answers through its callback, so the flag is polled until it fires.
        account.register(phone, "abc123456", phone, "小红", r -> done[0] = true);
        idleUntil(() -> done[0]);
        // Funding happens after registration and before login, so the new session reads the given
        // balance; login's callback is ignored and isLoggedIn is polled instead.
        fund(phone, coins, vipTime);
        account.loginByPassword(phone, "abc123456", r -> { });
        assertTrue(idleUntil(account::isLoggedIn));
        return account;
    }

    /** Sets the coins and VIP time of an account on the backend. */
    public static void fund(String phone, int coins, long vipTime) throws Exception {
        Field f = server.Backend.class.getDeclaredField("accounts");
        f.setAccessible(true);
        Object acc = ((Map<?, ?>) f.get(server.Backend.start(PORT))).get(phone);
        for (String name : new String[]{"coin", "vipTime"}) {
            Field v = acc.getClass().getDeclaredField(name);
            v.setAccessible(true);
            // coin gets the int and vipTime the long, each boxed and unboxed by Field.set into its
            // own field type.
            v.set(acc, name.equals("coin") ? (Object) coins : (Object) vipTime);
        }
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    public static boolean shown(Activity a, String text) {
        // Idles the looper until some view in the window shows the text, so it waits for loads as
        // well as checking.
        return idleUntil(() -> findText(a.getWindow().getDecorView(), text) != null);
    }

    /** The view with this id in the list row that shows text. */
    static View inRow(Activity a, String text, int id) {
        assertTrue(text, shown(a, text));
        // Walks up from the text view until its parent is the RecyclerView, reaching the row root;
        // the text must therefore sit inside a list row.
        View v = findText(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Clicks the view with this id in the list row that shows text. */
    public static void clickInRow(Activity a, String text, int id) {
        inRow(a, text, id).performClick();
        // Idles the main looper so click handlers and posted work finish before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Shares the app from its task row, the share completing, then opens the shared link as the friend does. */
    public static void shareAppAndOpenLink(Activity a, int button) throws Exception {
        ShareSDK.setTestOutcome(ShareSDK.COMPLETE, null);
        try {
            clickInRow(a, "分享APP", button);
            assertTrue(idleUntil(() -> ShadowToast.showedToast("分享成功！")));
        } finally {
            ShareSDK.setTestOutcome(ShareSDK.CANCEL, null);
        }
        // Fetching the last shared URL plays the friend opening the link, which is what credits
        // the share task on the backend.
        new java.net.URL(OnekeyShare.lastUrl).openStream().close();
    }

    /** The task screen opened again: the shared link credited 分享APP once. */
    public static void shareAppIsDone(Class<? extends Activity> tasks, String coins, int doneMark) {
        // A fresh task screen must show the new balance and, in the share row, the view whose id
        // is doneMark.
        Activity again = start(tasks, null);
        assertTrue(shown(again, coins));
        assertTrue(idleUntil(() -> inRow(again, "分享APP", doneMark).isShown()));
    }

    public static void ok(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails with the whole dialog message when the text is missing, then presses the positive
        // button and idles.
        assertTrue(shadowOf(d).getMessage().toString(), shadowOf(d).getMessage().toString().contains(message));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void installWallets() {
        // A resolver entry for the wallet's platform URI lets a view intent for it resolve; the
        // other wallet is installed by package name.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Pay";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void tasksSignInSharesWechatAndStoreGradeRaiseTheBalance() throws Exception {
        login(0, 0);
        ActivityController<CoinTaskActivity> c = Robolectric.buildActivity(CoinTaskActivity.class).setup();
        CoinTaskActivity a = c.get();
        // Starts at zero coins; the daily sign-in adds 5.
        assertTrue(shown(a, "0个金币"));
        clickInRow(a, "每日签到", R.id.btn_login_wechat);
        assertTrue(shown(a, "5个金币"));
        assertTrue(ShadowToast.showedToast("签到成功，5金币奉上！"));
        // Sharing content only shows a dialog on how to earn, which ok closes.
        clickInRow(a, "分享内容", R.id.btn_login_wechat);
        ok("成功分享到朋友圈即可获取金币奖励");
        // With the outcome at cancel, sharing the app earns nothing.
        clickInRow(a, "分享APP", R.id.btn_login_wechat);
        assertTrue(idleUntil(() -> ShadowToast.showedToast("取消分享")));
        // Adding the service contact copies an activation code, the dialog quotes it, and the chat
        // app's launcher is started.
        clickInRow(a, "添加客服微信", R.id.btn_login_wechat);
        String code = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        ok("激活码" + code + "已复制");
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Rating opens the store page; coming straight back through pause and resume counts as a
        // failed rating.
        clickInRow(a, "应用评分", R.id.btn_login_wechat);
        assertEquals("market://details?id=com.valsanor.gtedu", shadowOf(a).getNextStartedActivity().getDataString());
        c.pause().resume();
        ok("评论失败");
        clickInRow(a, "应用评分", R.id.btn_login_wechat);
        // ratingTime is moved 11 seconds back so the return counts as long enough, and the
        // first-rating reward takes the balance from 5 to 25.
        a.ratingTime.add(Calendar.SECOND, -11);
        c.pause().resume();
        assertTrue(shown(a, "25个金币"));
        ok("首评金币已奉上");
        // The completed share plus the opened link adds 10, giving 35.
        shareAppAndOpenLink(a, R.id.btn_login_wechat);
        shareAppIsDone(CoinTaskActivity.class, "35个金币", R.id.tv_my_score);
        // The header's recharge and exchange links open the two coin screens.
        a.findViewById(m.query.R.id.group_divider).findViewById(R.id.tv_recharge_coin).performClick();
        assertEquals(CoinRechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(m.query.R.id.group_divider).findViewById(R.id.tv_change_coin).performClick();
        assertEquals(CoinExchangeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exchangeSpendsCoinsAndIsRefusedWithTooFew() throws Exception {
        login(150, 0);
        CoinExchangeActivity a = start(CoinExchangeActivity.class, null);
        // Starts with 150; the 10-resource-coin item costs 100, leaving 50 and 10 resource coins.
        assertTrue(shown(a, "150个金币"));
        clickInRow(a, "10资源币", R.id.btn_change);
        ok("确定要消耗100金币，10资源币吗？");
        assertTrue(shown(a, "50个金币") && shown(a, "剩余10个资源币"));
        assertTrue(ShadowToast.showedToast("兑换成功，10资源币已到账"));
        // The 7-day VIP costs 300, so with 50 the server refuses with a shortfall of 250 and the
        // balance stays 50.
        clickInRow(a, "7天VIP", R.id.btn_change);
        ok("确定要消耗300金币");
        assertTrue(idleUntil(() -> ShadowToast.showedToast("金币不足，还差250金币")));
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "50个金币") != null));
    }

    @Test
    public void rechargeCreatesAnOrderThatStaysUnpaid() throws Exception {
        // Wallets are installed before the screens are built, so the pay buttons find an app to
        // hand off to.
        installWallets();
        login(0, 0);
        CoinRechargeActivity r = start(CoinRechargeActivity.class, null);
        // Choosing the 600-coin pack creates an order; its id travels as KEY_ORDER_ID and the same
        // intent starts the order screen.
        clickInRow(r, "600金币", R.id.rl_ad_container);
        assertTrue(idleUntil(() -> shadowOf(r).peekNextStartedActivity() != null));
        Intent next = shadowOf(r).getNextStartedActivity();
        String orderId = next.getStringExtra("KEY_ORDER_ID");
        CoinOrderActivity a = start(CoinOrderActivity.class, next);
        assertTrue(shown(a, orderId) && shown(a, "您正在购买600金币，需要支付30.0元"));
        // ll_refresh_recommend copies the order id to the clipboard.
        a.findViewById(R.id.ll_refresh_recommend).performClick();
        assertEquals(orderId, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.tv_titile).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("支付失败，请重试")));
        // The toast is reset between the two pay buttons so the second check needs a new failure
        // toast; the order screen stays open and the order unpaid.
        ShadowToast.reset();
        a.findViewById(R.id.tv_title).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("支付失败，请重试")));
        assertFalse(a.isFinishing());
        // tv_vip_due hands the unpaid order over to customer service.
        a.findViewById(R.id.tv_vip_due).performClick();
        assertEquals("app.ui.CustomerServiceActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
