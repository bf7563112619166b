/*
 * Runs the VIP page, the highest-level shortcut, both store-rating dialogs and the WeChat pay
 * result screen under Robolectric. A backend started once for the class serves the pages.
 * CoinsTest's static helpers (installWallets, login, start, shown, clickInRow, ok) set up the user
 * and read the screen, and TestSupport.idleUntil waits out asynchronous loading. PayCallbackHolder
 * is static state shared with the app; the last test fills it and expects it emptied.
 */
package app.ui;

import static app.TestSupport.idleUntil;
import static app.ui.CoinsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valsanor.gtedu.R;
import com.valsanor.gtedu.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import m.query.main.MQManager;
import pay.PayCallbackHolder;

@RunWith(RobolectricTestRunner.class)
public class VipRatingTest {

    /**
     * Runs once before any test, on CoinsTest's PORT, so every page's requests in this class reach
     * the same backend.
     */
    @BeforeClass
    public static void backend() {
        server.Backend.start(PORT);
    }

    @Test
    public void vipPageShowsPlansCommentsRecordsVideoAndPaymentStaysUnpaid() throws Exception {
        installWallets();
        login(0, 0);
        VipActivity a = start(VipActivity.class, null);
        assertTrue(shown(a, "月度VIP") && shown(a, "需支付30元，点击立即下单 >>"));
        assertTrue(shown(a, "小林") && shown(a, "跟着课程一周就上手了。"));
        assertTrue(shown(a, "1分钟前【小林】购买了开通了年度VIP"));
        // idleUntil returns whether the condition came true while queued main-thread work ran; the
        // rotating wrapper is expected to become visible only once the page has loaded.
        assertTrue(idleUntil(() -> a.findViewById(m.query.R.id.wrapper_rotate_by_angle).isShown()));
        // Picking the 终身VIP row must change the price line from the monthly 30元 to 398元, so the
        // selected plan drives the summary text.
        clickInRow(a, "终身VIP", R.id.rl_user_info);
        assertTrue(shown(a, "需支付398元，点击立即下单 >>"));
        // Clicking rtv_msg_tip and then btn_regist places the order; the test expects the failure
        // toast, so the purchase stays unpaid.
        a.findViewById(m.query.R.id.rtv_msg_tip).performClick();
        a.findViewById(R.id.btn_regist).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("支付失败，请重试")));
        // getNextStartedActivity removes the intent it returns, so the started VideoPlayActivity
        // can be checked only once.
        a.findViewById(com.awen.photo.R.id.recyclerView).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // finish() is held back: the page stays open until the 确定要离开吗？ dialog is confirmed through
        // CoinsTest's ok helper.
        a.finish();
        assertFalse(a.isFinishing());
        ok("确定要离开吗？");
        assertTrue(a.isFinishing());
    }

    @Test
    public void highestLevelUsersAreToldInsteadOfOpeningTheVipPage() throws Exception {
        // This login must make the user a highest-level member, which the 已开通VIP会员 text on
        // CoinTaskActivity confirms before VipActivity.open is tried.
        login(0, 5_000_000_000L);
        CoinTaskActivity a = start(CoinTaskActivity.class, null);
        assertTrue(shown(a, "已开通VIP会员"));
        VipActivity.open(new MQManager(a));
        assertTrue(ShadowToast.showedToast("您已开通最高权限，无需再次开通"));
        // No activity was started, so open stopped at the toast instead of launching VipActivity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ratingPromptOnResumeAndExitRatingOpenTheStore() {
        ActivityController<CoinExchangeActivity> c = Robolectric.buildActivity(CoinExchangeActivity.class).setup();
        CoinExchangeActivity a = c.get();
        // Clears Robolectric's record of dialogs so that one left by setup or an earlier test
        // cannot satisfy the loop below.
        ShadowAlertDialog.reset();
        // The test does not depend on which resume shows the prompt: pause/resume repeats until a
        // dialog is recorded, capped at 600 rounds; if none appears, prompt is null and the next
        // line fails.
        for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) c.pause().resume();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件好用吗？去应用商店给一个评分吧！", shadowOf(prompt).getMessage().toString());
        // Declining and then idling the main looper lets the dialog's handling finish before the
        // exit path is tried.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With rating on exit turned on, the back key must be consumed (onKeyDown returns true)
        // and bring up the exit dialog instead of leaving at once.
        a.setRatingOnExit(true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("临走之前，麻烦去应用商店给我们一个评分好不好？", shadowOf(exit).getMessage().toString());
        // The neutral button must both open the market: link for this package and finish the page.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.valsanor.gtedu", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatEntriesHandPayResultsToThePaymentAndMessagesToTheApp() {
        // Each callback appends its result, so the list shows both which result arrived and that
        // it arrived exactly once.
        List<String> results = new ArrayList<>();
        PayCallbackHolder.setCallback(new PayCallbackHolder.PayCallback() {
            public void onSuccess() { results.add("paid"); }
            public void onFailure() { results.add("failed"); }
            public void onCancel() { results.add("cancelled"); }
        });
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // -2 is the WeChat OpenSDK's user-cancel code, so only onCancel may fire.
        resp.errCode = -2;
        entry.onResp(resp);
        assertEquals("[cancelled]", results.toString());
        // The holder is emptied after delivering, so a later pay result cannot reach this callback
        // again.
        assertNull(PayCallbackHolder.getCallback());
        assertTrue(entry.isFinishing());
    }
}
