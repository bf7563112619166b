/*
 * Drives the v8 account screens end to end against the local backend. It covers login behind
 * agreement consent, registration, account deletion, session restore and token refresh. It also
 * covers paged favourites under both review flags, customer service and sharing. call() wraps a v8
 * service call into the Response its callback got, while TestSupport helpers idle the main looper
 * until a condition holds. Tests reach into server.Backend's private maps with reflection to flip
 * the config or age a token, and each test makes new random phone numbers so accounts do not
 * collide across tests or runs.
 */
package app.ui;

import static app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsanor.gtedu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Consumer;

import app.callback.v8.ResponseCallback;
import app.model.Post;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import cn.sharesdk.framework.ShareSDK;
import m.query.main.MQManager;

/** Account, favourites, customer service and share of the v8 screens (v7: app.activity.AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Password used for every account these tests register and sign in with.
     */
    static final String PW = "abc123456";

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    /**
     * Adapts a v8 service call taking a ResponseCallback to await, returning the Response the
     * callback received.
     */
    static Response call(Consumer<ResponseCallback> c) {
        return await(done -> c.accept(done::accept));
    }

    /**
     * A new MQManager on every call, so each service set reads persisted state rather than holding
     * any.
     */
    static AltServiceFactory services(Activity a) {
        return AltServiceFactory.create(new MQManager(a));
    }

    /** Registers a new account on a fresh host screen; logs in when asked. */
    static String newAccount(Activity host, boolean login) {
        // The suffix ranges from 10000000 to 99999998 (random below 1 times 89999999, truncated),
        // so with the three-digit prefix the number always has 11 digits and is new on each run.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        assertTrue(call(cb -> services(host).accountService().register(phone, PW, "", "小明", cb)).isSuccess());
        // Only when login is true is the account signed in here; otherwise the caller signs in
        // through a screen.
        if (login) assertTrue(call(cb -> services(host).accountService().loginByPassword(phone, PW, cb)).isSuccess());
        return phone;
    }

    /**
     * A fully set-up FavoritesActivity used as the parent that launches other screens, which
     * next() then picks up.
     */
    static FavoritesActivity host() {
        return Robolectric.buildActivity(FavoritesActivity.class).setup().get();
    }

    /** Sets the backend's review flag and reloads the v8 config. */
    public static void review(Activity host, String flag) throws Exception {
        // Writes is_review into the config map inside the backend's private catalogue field;
        // start(8090) is used to get the running backend instance.
        Field f = server.Backend.class.getDeclaredField("catalogue");
        f.setAccessible(true);
        ((Map<String, Object>) ((Map<?, ?>) f.get(server.Backend.start(8090))).get("config")).put("is_review", flag);
        // Reload with force true so the client picks up the new flag at once instead of a cached
        // config.
        assertTrue(call(cb -> services(host).appSettings().reload(true, cb)).isSuccess());
    }

    @Test
    public void loginNeedsTheAgreementAndGivesFormServerAndWechatAnswers() throws Exception {
        FavoritesActivity host = host();
        String phone = newAccount(host, false);
        LoginActivity.launch(host);
        LoginActivity2 a = next(host, LoginActivity2.class);
        // MobSDK's private static policyGranted starts false, showing no consent exists before the
        // agreement is ticked.
        Field consent = com.mob.MobSDK.class.getDeclaredField("policyGranted");
        consent.setAccessible(true);
        assertFalse(consent.getBoolean(null));
        // Pressing btn_no_agree before tl_main leaves the home view visible; clicking tl_main then
        // flips the consent flag.
        a.findViewById(R.id.btn_no_agree).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.home).getVisibility());
        a.findViewById(R.id.tl_main).performClick();
        assertTrue(consent.getBoolean(null));
        // With consent given but the fields empty, the same button reports a malformed phone or
        // email.
        a.findViewById(R.id.btn_no_agree).performClick();
        assertTrue(toast("手机号或邮箱格式不正确"));
        // btn_order starts a third-party sign-in, which ShareSDK answers with the cancel outcome
        // it is left at, hence the cancel toast.
        a.findViewById(R.id.btn_order).performClick();
        assertTrue(toast("取消授权"));
        // Opens an HTML screen whose STRING_EXTRA_HTML extra holds the agreement text.
        a.findViewById(R.id.rv_my_lesson_play_history).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("STRING_EXTRA_HTML").contains("用户"));
        // A wrong password must come back as the server's wrong-credentials toast before the right
        // one is typed.
        type(a, R.id.expanded_menu, phone);
        type(a, R.id.et_user_nickname, "wrong123");
        a.findViewById(R.id.btn_no_agree).performClick();
        assertTrue(toast("账号或密码错误"));
        type(a, R.id.et_user_nickname, PW);
        a.findViewById(R.id.btn_no_agree).performClick();
        // The login screen finishes on success, and the stored profile then holds the nickname
        // given at registration.
        assertTrue(idleUntil(a::isFinishing));
        assertEquals("小明", services(host).accountService().getProfile().getNickname());
    }

    @Test
    public void passwordWithAmpersandAndPlusLogsInAndIsReset() {
        FavoritesActivity host = host();
        String phone = "135" + (10000000 + (int) (Math.random() * 89999999));
        // &, + and = in the password check that the request is encoded so these are not read as
        // separators or spaces.
        assertTrue(call(cb -> services(host).accountService().register(phone, "a&b+c=12", "", "小明", cb)).isSuccess());
        LoginActivity.launch(host);
        LoginActivity2 a = next(host, LoginActivity2.class);
        a.findViewById(R.id.tl_main).performClick();
        type(a, R.id.expanded_menu, phone);
        type(a, R.id.et_user_nickname, "a&b+c=12");
        a.findViewById(R.id.btn_no_agree).performClick();
        assertTrue(idleUntil(a::isFinishing));
        // The reset and the next login use %, # and +, so the new password must survive encoding
        // too.
        assertTrue(call(cb -> services(host).accountService().resetPassword(phone, "d%e#f+34", cb)).isSuccess());
        assertTrue(call(cb -> services(host).accountService().loginByPassword(phone, "d%e#f+34", cb)).isSuccess());
    }

    @Test
    public void checkAccountScreenRegistersANewAccountAndLogsIn() {
        // The check-account screen takes a number first; tv_resource looks it up, and for an
        // unknown number ll_recommends with the registration fields becomes visible.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_user_repassword, "137" + (10000000 + (int) (Math.random() * 89999999)));
        a.findViewById(R.id.tv_resource).performClick();
        assertTrue(idleUntil(() -> a.findViewById(R.id.ll_recommends).getVisibility() == View.VISIBLE));
        type(a, R.id.expand_activities_button, PW);
        type(a, R.id.et_username, "小李");
        a.findViewById(R.id.tv_current).performClick();
        assertTrue(idleUntil(a::isFinishing));
        assertEquals("小李", services(a).accountService().getProfile().getNickname());
    }

    @Test
    public void registerLogsInThenDeleteAccountRefusesTheLogin() {
        FavoritesActivity host = host();
        RegisterActivity.open(new MQManager(host));
        RegisterActivity r = next(host, RegisterActivity.class);
        String phone = "136" + (10000000 + (int) (Math.random() * 89999999));
        type(r, R.id.expanded_menu, phone);
        type(r, R.id.et_user_nickname, PW);
        type(r, R.id.et_user_account, "小王");
        r.findViewById(R.id.centerCrop).performClick();
        r.findViewById(R.id.cancel_action).performClick();
        assertTrue(idleUntil(r::isFinishing));
        assertEquals("小王", services(host).accountService().getProfile().getNickname());
        DeleteAccountActivity.open(new MQManager(host));
        DeleteAccountActivity d = next(host, DeleteAccountActivity.class);
        // The delete screen asks for phone and password: et_repassword is shown and et_account
        // hidden.
        assertTrue(d.findViewById(R.id.et_repassword).isShown() && !d.findViewById(R.id.et_account).isShown());
        type(d, R.id.et_repassword, phone);
        type(d, R.id.et_user_nickname, PW);
        // Submitting opens a confirm dialog; button -1 is DialogInterface.BUTTON_POSITIVE.
        clickText(d.getWindow().getDecorView(), "提交");
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        assertTrue(idleUntil(d::isFinishing));
        assertFalse(services(host).accountService().isLoggedIn());
        // After deletion the server no longer knows the phone, so login answers that the account
        // does not exist.
        assertEquals("账号不存在，请先注册", call(cb -> services(host).accountService().loginByPassword(phone, PW, cb)).getMessage());
    }

    @Test
    public void sessionSurvivesARestartAndAnExpiredTokenIsRefreshed() throws Exception {
        // Signing in on one host and then building another models a restart: the session must be
        // read back from storage.
        newAccount(host(), true);
        FavoritesActivity restarted = host();
        String token = services(restarted).accountService().getSession().getAuthInfo().getAccessToken();
        Field tokens = server.Backend.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        // Finds the token record in the backend's private tokens map and moves its expires back
        // 7300 seconds so the token counts as expired.
        Object t = ((Map<?, ?>) tokens.get(server.Backend.start(8090))).get(token);
        Field expires = t.getClass().getDeclaredField("expires");
        expires.setAccessible(true);
        expires.setLong(t, expires.getLong(t) - 7300);
        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // Opening CollectionActivity needs the account, so its call must refresh the token; the
        // same record t then has an expires less than 60 seconds behind now, or ahead of it,
        // showing it was renewed in place.
        assertTrue(idleUntil(() -> c.findViewById(R.id.tv_my_gold_num).getVisibility() == View.VISIBLE));
        assertTrue(services(c).accountService().isLoggedIn());
        assertTrue(System.currentTimeMillis() / 1000 - expires.getLong(t) < 60);
    }

    @Test
    public void favouritesAreListedPagedFromTheServerAndKeptOnTheDeviceInReview() throws Exception {
        FavoritesActivity host = host();
        newAccount(host, true);
        // Review off first, so the collect calls below go to the server.
        review(host, "0");
        Post[] first = {null};
        // Eleven posts so the list needs a second page of 10; first holds the earliest post for
        // the review part, kept in an array because the lambda below can only capture effectively
        // final locals.
        for (int i = 1; i <= 11; i++) {
            String id = "" + i;
            Post p = call(cb -> services(host).articleService().loadPost(id, false, cb)).getData(Post.class);
            assertTrue(call(cb -> services(host).collectService().collect(p, cb)).isSuccess());
            first[0] = first[0] == null ? p : first[0];
        }
        CollectionActivity.launch(host);
        CollectionActivity c = next(host, CollectionActivity.class);
        RecyclerView list = c.findViewById(R.id.scrollIndicatorDown);
        // The first page shows 10 rows; scrolling far past the end loads the 11th.
        assertTrue(shown(c, "图层与蒙版精讲") && shown(c, "PS零基础入门"));
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 11));
        // After post 11 is uncollected, a fresh screen no longer shows its title.
        assertTrue(call(cb -> services(host).collectService().uncollect("11", cb)).isSuccess());
        CollectionActivity c2 = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        assertTrue(shown(c2, "PS零基础入门"));
        assertNull(findText(c2.getWindow().getDecorView(), "图层与蒙版精讲"));
        try {
            // With review on, collecting keeps the post on the device and
            // CollectionActivity.launch opens FavoritesActivity, which lists that post but not the
            // server favourites; finally puts review back to 0 for later tests.
            review(host, "1");
            assertTrue(call(cb -> services(host).collectService().collect(first[0], cb)).isSuccess());
            CollectionActivity.launch(host);
            FavoritesActivity f = next(host, FavoritesActivity.class);
            assertTrue(shown(f, "抠图的五种方法"));
            assertNull(findText(f.getWindow().getDecorView(), "PS零基础入门"));
        } finally {
            review(host, "0");
        }
    }

    @Test
    public void customerServiceCopiesTheIdsAndOpensQqOrSaysWechatIsMissing() throws Exception {
        FavoritesActivity host = host();
        review(host, "0");
        // Installs a package under the chat app's name in the shadow package manager, so the app's
        // install check finds it.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(host.getPackageManager()).installPackage(qq);
        services(host).contactService().openCustomerService();
        CustomerServiceActivity a = next(host, CustomerServiceActivity.class);
        assertTrue(shown(a, "800012345") && shown(a, "gtedu_kefu"));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // rl_buy copies the first id and starts a view intent whose data ends with that id as uin.
        a.findViewById(R.id.rl_buy).performClick();
        assertEquals("800012345", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("uin=800012345"));
        // rl_icon_left copies the second id; with that messaging app missing, a toast says so and
        // tells the id is copied.
        a.findViewById(R.id.rl_icon_left).performClick();
        assertEquals("gtedu_kefu", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toast("您没有安装微信，安装后才可以联系客服小易，或者你也可以自己添加客服好友，微信号已经自动复制！"));
    }

    @Test
    public void customerServiceOpensBeforeTheConfigHasLoaded() throws Exception {
        FavoritesActivity host = host();
        // Nulls the v8 PrivacyManager's static cachedConfig so the screen opens with no config;
        // the same button then only toasts that it cannot connect.
        Field config = app.privacy.v8.PrivacyManager.class.getDeclaredField("cachedConfig");
        config.setAccessible(true);
        config.set(null, null);
        services(host).contactService().openCustomerService();
        CustomerServiceActivity a = next(host, CustomerServiceActivity.class);
        a.findViewById(R.id.rl_buy).performClick();
        assertTrue(toast("无法连接到QQ，请重试！你也可以自己添加QQ客服好友，客服QQ已经自动复制"));
        // Reloading with review 0 fills the static cache again for later tests.
        review(host, "0");
    }

    @Test
    public void shareIsNotDoneUnlessCompletedAndAnArticleShareEarnsCoins() {
        FavoritesActivity host = host();
        newAccount(host, true);
        Post post = call(cb -> services(host).articleService().loadPost("10", false, cb)).getData(Post.class);
        // ShareSDK is left at cancel, so both the share dialog and the article share answer with
        // the cancel message.
        assertEquals("取消分享", call(cb -> services(host).shareService().showShareDialog(cb)).getMessage());
        assertEquals("取消分享", call(cb -> services(host).shareService().shareArticle(post, cb)).getMessage());
        // COMPLETE is set only around this call; finally puts CANCEL back so later shares in the
        // run are cancelled again.
        ShareSDK.setTestOutcome(ShareSDK.COMPLETE, null);
        try {
            assertEquals("分享成功，金币已奉上，请查收！", call(cb -> services(host).shareService().shareArticle(post, cb)).getMessage());
        } finally {
            ShareSDK.setTestOutcome(ShareSDK.CANCEL, null);
        }
        // refreshAccount re-reads the user from the server, where the one completed article share
        // is expected to have credited 10 coins.
        assertEquals(10, call(cb -> services(host).accountService().refreshAccount(cb)).getData(app.model.User.class).getCoin());
    }
}
