/*
 * Drives the v7 login, register, check-account and delete-account screens, the favourites screens
 * in both server and review modes, the customer-service screen and sharing, all against the local
 * backend. Screens are built with Robolectric and clicked directly, while setup steps go straight
 * to the v7 services through call and services. Several tests change shared state: the review
 * setting, the share outcome and a static cached config. The review and share tests restore theirs
 * in finally blocks so later tests see the defaults.
 */
package app.activity;

import static app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsanor.gtedu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.model.Post;
import app.response.v7.ApiResponse;
import cn.sharesdk.framework.ShareSDK;
import m.query.main.MQManager;

/** The v7 account, favourites, customer-service and share screens (the v8 twin is app.ui.AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String PW = "abc123456";

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    /**
     * Adapts a call that takes a v7 ApiCallback to await, so each service call blocks the test
     * until its first reply.
     */
    static ApiResponse call(Consumer<ApiCallback> c) {
        return await(done -> c.accept(done::accept));
    }

    /**
     * Each use gets a fresh factory. Because isLoggedIn agrees across factories, the login state
     * is kept outside any one factory.
     */
    static ServiceFactory services(Activity a) {
        return ServiceFactory.create(new MQManager(a));
    }

    @Test
    public void registerLogoutLoginAndDeleteRefusesTheLogin() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button on the login screen starts RegisterActivity, which next builds from
        // that intent.
        l.findViewById(R.id.btn_regist).performClick();
        RegisterActivity r = next(l, RegisterActivity.class);
        String phone = newPhone();
        type(r, R.id.et_username, phone);
        type(r, R.id.et_nickname, "小张");
        type(r, R.id.et_password, PW);
        // The repeat password differs from the password on purpose, to reach the mismatch check
        // once the agreement check is passed.
        type(r, R.id.et_repassword, "abc000000");
        r.findViewById(R.id.btn_register).performClick();
        // The first attempt stops at the agreement prompt before the passwords are compared.
        assertTrue(shown(r, "请先阅读并同意用户协议和隐私政策"));
        // Clicking the toolbar view is what lets the second attempt past that prompt, as the
        // mismatch toast that follows shows.
        r.findViewById(R.id.toolbar).performClick();
        r.findViewById(R.id.btn_register).performClick();
        assertTrue(toast("两次输入的密码不一致"));
        type(r, R.id.et_repassword, PW);
        r.findViewById(R.id.btn_register).performClick();
        // With matching passwords the screen finishes, and the new account is already logged in.
        assertTrue(idleUntil(r::isFinishing));
        assertTrue(services(r).accountService().isLoggedIn());
        services(r).accountService().logout();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // MobSDK's static policyGranted field shows whether the agreement checkbox passed consent
        // on to the SDK; it is false until the box is clicked.
        java.lang.reflect.Field consent = com.mob.MobSDK.class.getDeclaredField("policyGranted");
        consent.setAccessible(true);
        assertFalse(consent.getBoolean(null));
        a.findViewById(R.id.cb_agree).performClick();
        assertTrue(consent.getBoolean(null));
        a.findViewById(R.id.btn_login).performClick();
        // With both fields empty, login stops at the format check on the account field.
        assertTrue(toast("手机号或邮箱格式不正确"));
        a.findViewById(R.id.btn_login_wechat).performClick();
        // The WeChat login ends with the authorisation-cancelled toast, and the screen stays open.
        assertTrue(toast("取消授权"));
        type(a, R.id.et_username, phone);
        type(a, R.id.et_password, "wrong123");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(toast("账号或密码错误"));
        type(a, R.id.et_password, PW);
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(a::isFinishing));
        // Delete-account opens through its static open method, and the screen asks only for
        // account and password, with no repeat field.
        DeleteAccountActivity.open(new MQManager(a));
        DeleteAccountActivity d = next(a, DeleteAccountActivity.class);
        assertTrue(d.findViewById(R.id.et_account).isShown() && !d.findViewById(R.id.et_repassword).isShown());
        type(d, R.id.et_account, phone);
        type(d, R.id.et_password, PW);
        clickText(d.getWindow().getDecorView(), "提交");
        // Button -1 is DialogInterface.BUTTON_POSITIVE, the confirm button of the dialog that
        // submitting raised.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        assertTrue(idleUntil(d::isFinishing));
        // Deleting also signs the device out, and a new login is refused because the account no
        // longer exists.
        assertFalse(services(a).accountService().isLoggedIn());
        assertEquals("账号不存在，请先注册", call(cb -> services(a).accountService().login(phone, PW, cb)).getMessage());
    }

    @Test
    public void passwordWithAmpersandAndPlusLogsInAndDeletes() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = newPhone();
        // The characters &, + and = have meaning in URL-encoded form bodies, so this password
        // checks that registration, the login screen and deletion all send it intact.
        assertTrue(call(cb -> services(a).accountService().register(phone, "a&b+c=12", "a&b+c=12", "小张", cb)).isSuccess());
        a.findViewById(R.id.cb_agree).performClick();
        type(a, R.id.et_username, phone);
        type(a, R.id.et_password, "a&b+c=12");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(a::isFinishing));
        assertTrue(call(cb -> services(a).accountService().deleteAccount(phone, "a&b+c=12", cb)).isSuccess());
    }

    @Test
    public void checkAccountScreenRegistersANewAccount() {
        LoginHelper a = Robolectric.buildActivity(LoginHelper.class).setup().get();
        type(a, R.id.et_user_account, newPhone());
        // On this check-account screen, an unknown number plus a press on tv_qq reveals the
        // agreement box and the registration fields.
        a.findViewById(R.id.tv_qq).performClick();
        assertTrue(idleUntil(() -> a.findViewById(R.id.ll_tongyi_box).getVisibility() == View.VISIBLE));
        type(a, R.id.et_user_password, PW);
        type(a, R.id.et_user_repassword, PW);
        type(a, R.id.et_user_nickname, "小赵");
        // tv_current submits; a finished screen with a logged-in state means the account was made
        // and signed in in one step.
        a.findViewById(R.id.tv_current).performClick();
        assertTrue(idleUntil(a::isFinishing));
        assertTrue(services(a).accountService().isLoggedIn());
    }

    @Test
    public void favouritesFromTheServerAndOnTheDeviceInReview() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = newPhone();
        call(cb -> services(host).accountService().register(phone, PW, PW, "小孙", cb));
        call(cb -> services(host).accountService().login(phone, PW, cb));
        // Setting review to "0" and reloading the config puts the app in the mode where favourites
        // live on the server, which the paging below relies on.
        app.ui.AccountTest.review(host, "0");
        assertTrue(call(cb -> services(host).appSettings().reload(true, cb)).isSuccess());
        Post first = call(cb -> services(host).articleService().loadArticle("1", false, cb)).getData(Post.class);
        // Eleven favourites are one more than the first page. The list starts with 10 items, and
        // only a scroll to the end fetches the 11th.
        for (int i = 1; i <= 11; i++) {
            String id = "" + i;
            Post p = call(cb -> services(host).articleService().loadArticle(id, false, cb)).getData(Post.class);
            assertTrue(call(cb -> services(host).collectService().addFavorite(p, cb)).isSuccess());
        }
        CollectionActivity.openCollection(host);
        CollectionActivity c = next(host, CollectionActivity.class);
        RecyclerView list = c.findViewById(R.id.scale_scroll_wheel);
        assertTrue(shown(c, "图层与蒙版精讲") && shown(c, "PS零基础入门"));
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 11));
        // After post 11 is removed on the server, a newly opened screen no longer shows its title,
        // so the list is fetched again rather than kept.
        assertTrue(call(cb -> services(host).collectService().removeFavorite("11", cb)).isSuccess());
        CollectionActivity c2 = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        assertTrue(shown(c2, "PS零基础入门"));
        assertNull(findText(c2.getWindow().getDecorView(), "图层与蒙版精讲"));
        try {
            app.ui.AccountTest.review(host, "1");
            assertTrue(call(cb -> services(host).appSettings().reload(true, cb)).isSuccess());
            // In review mode the favourite is shown on LocalCollectionActivity, which
            // openCollection now starts instead of CollectionActivity.
            assertTrue(call(cb -> services(host).collectService().addFavorite(first, cb)).isSuccess());
            CollectionActivity.openCollection(host);
            assertTrue(shown(next(host, LocalCollectionActivity.class), "抠图的五种方法"));
        } finally {
            // Restoring review "0" and reloading the config keeps review mode from leaking into
            // the tests that follow.
            app.ui.AccountTest.review(host, "0");
            call(cb -> services(host).appSettings().reload(true, cb));
        }
    }

    @Test
    public void customerServiceOpensBeforeTheConfigHasLoaded() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clearing the static cachedConfig by reflection puts the privacy manager back in its
        // state before any config was fetched.
        java.lang.reflect.Field config = app.privacy.v7.PrivacyManager.class.getDeclaredField("cachedConfig");
        config.setAccessible(true);
        config.set(null, null);
        services(host).contactService().openServiceChat();
        ServiceCustomerActivity2 a = next(host, ServiceCustomerActivity2.class);
        a.findViewById(R.id.rl_box).performClick();
        // Without a config the QQ entry still responds, with the can't-connect toast.
        assertTrue(toast("无法连接到QQ，请重试！你也可以自己添加QQ客服好友，客服QQ已经自动复制"));
    }

    @Test
    public void customerServiceCopiesTheIdsAndOpensWechatOrSaysQqIsMissing() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        call(cb -> services(host).appSettings().reload(true, cb));
        // Installing a WeChat package and a launcher activity for it lets an intent for
        // com.tencent.mm resolve; QQ stays uninstalled.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(host.getPackageManager()).installPackage(wechat);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.mm";
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
        services(host).contactService().openServiceChat();
        ServiceCustomerActivity2 a = next(host, ServiceCustomerActivity2.class);
        // Both service ids come from the config loaded above and are shown on screen.
        assertTrue(shown(a, "800012345") && shown(a, "gtedu_kefu"));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The QQ row copies the QQ id even though QQ is missing, then says so in a toast.
        a.findViewById(R.id.rl_box).performClick();
        assertEquals("800012345", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toast("您没有安装QQ应用，安装后才可以联系客服，或者你也可以自己添加QQ客服好友，客服QQ已经自动复制"));
        a.findViewById(R.id.rl_home_list).performClick();
        assertEquals("gtedu_kefu", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The WeChat row copies its id and raises a dialog; confirming it starts WeChat, checked
        // by package name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals("com.tencent.mm", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void shareIsNotDoneUnlessCompletedAndAnArticleShareEarnsCoins() {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = newPhone();
        call(cb -> services(host).accountService().register(phone, PW, PW, "小周", cb));
        call(cb -> services(host).accountService().login(phone, PW, cb));
        Post post = call(cb -> services(host).articleService().loadArticle("14", false, cb)).getData(Post.class);
        // By default the share SDK reports cancellation, so neither share completes or pays.
        assertEquals("取消分享", call(cb -> services(host).shareService().shareApp(cb)).getMessage());
        assertEquals("取消分享", call(cb -> services(host).shareService().shareArticle(post, cb)).getMessage());
        // setTestOutcome makes later shares complete, and finally puts CANCEL back so other tests
        // keep the default.
        ShareSDK.setTestOutcome(ShareSDK.COMPLETE, null);
        try {
            assertTrue(call(cb -> services(host).shareService().shareArticle(post, cb)).getMessage().contains("金币"));
        } finally {
            ShareSDK.setTestOutcome(ShareSDK.CANCEL, null);
        }
        // A new account starts at 0 coins, and only the completed article share paid, so one
        // article share earns 10.
        assertEquals(10, call(cb -> services(host).accountService().loadUserInfo(cb)).getData(app.model.User.class).getCoin());
    }
}
