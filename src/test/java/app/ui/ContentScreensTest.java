/*
 * Robolectric tests that drive the content detail screens (article, tip, goods, downloadable
 * resource and the in-app web page) against a local backend started once per class. Every test
 * opens its screen through open, which builds the activity with a single intent extra and then
 * waits for the app-settings config to arrive, so later steps run against a configured app.
 * Assertions read what the screen shows: text found in the view tree, HTML the WebView shadow
 * captured, toasts, alert dialogs, and the activities the screen starts, taken in order through
 * next. Logins go through HomeActivityTest.login, so each test that logs in works with a fresh
 * account whose coins and likes start empty.
 */
package app.ui;

import static app.TestSupport.clickText;
import static app.TestSupport.findText;
import static app.TestSupport.giveScore;
import static app.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Post;
import app.privacy.v8.WebBridge;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import m.query.main.MQManager;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    /**
     * The extra's type is picked at runtime. A Post goes in through its own putExtra overload, and
     * anything else is cast to String, so any other value type throws ClassCastException. The
     * one-element array lets the callback hand back the config, and the assert fails the test if
     * it never comes within idleUntil's wait.
     */
    static <T extends Activity> T open(Class<T> screen, String key, Object value) {
        Intent intent = value instanceof Post ? new Intent().putExtra(key, (Post) value) : new Intent().putExtra(key, (String) value);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Response[] config = {null};
        AltServiceFactory.create(new MQManager(activity)).appSettings().fetchConfig(r -> config[0] = r);
        assertTrue(idleUntil(() -> config[0] != null));
        return activity;
    }

    /**
     * Returns the data of the last loadDataWithBaseURL call on the WebView with this id, which is
     * how the detail screens render their bodies.
     */
    static String html(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Each call consumes one started intent, so consecutive calls see the screens in launch order.
     * Stripping "app.ui" turns app.ui.LoginActivity2 into ".LoginActivity2". If nothing was
     * started, the null intent throws.
     */
    static String next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getComponent().getClassName().replace("app.ui", "");
    }

    // A finger drags the view down from its top and lets go; the looper runs before and after.
    static void pull(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and its y position. The finger goes down at y 50, moves to 600
        // and then 700, and lifts at 700, all at x 100 with the same event time.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void articleShowsPostAndCollectsAndShares() {
        ArticleDetailActivity a = open(ArticleDetailActivity.class, "KEY_ID", "1");
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "抠图的五种方法") != null));
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "攻略君") != null));
        // The article body is in the WebView, not in the text views that findText searches.
        assertTrue(html(a, com.valsanor.psedu.R.id.wv_resource_detail).contains("魔棒、快速选择"));
        // When logged out, collecting does not toggle anything. It opens the login screen and
        // toasts a prompt to log in first.
        clickText(a.getWindow().getDecorView(), "收藏");
        assertEquals(".LoginActivity2", next(a));
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        HomeActivityTest.login(a);
        // After login the same button toggles: the label becomes the collected text, and a second
        // tap brings back the plain label.
        clickText(a.getWindow().getDecorView(), "收藏");
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "已收藏") != null));
        clickText(a.getWindow().getDecorView(), "已收藏");
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "收藏") != null));
        clickText(a.getWindow().getDecorView(), "分享");
        // Sharing ends with the cancel toast here, so the test only checks that the share flow ran
        // to that toast.
        assertTrue(idleUntil(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void tipShowsHtmlLikesAndCollects() {
        // TipDetailActivity takes a whole Post under "model" rather than an id, so tip 5 is loaded
        // through the article service first.
        Post[] tip = {null};
        AltServiceFactory.create(new MQManager(Robolectric.setupActivity(Activity.class))).articleService()
                .loadPost("5", false, r -> tip[0] = r.getData(Post.class));
        assertTrue(idleUntil(() -> tip[0] != null));
        TipDetailActivity a = open(TipDetailActivity.class, "model", tip[0]);
        assertTrue(html(a, com.valsanor.psedu.R.id.wv_privacy).contains("Ctrl+J"));
        // The page's JavaScript reaches the app through an interface named "app", and it must be a
        // WebBridge.
        assertTrue(shadowOf((WebView) a.findViewById(com.valsanor.psedu.R.id.wv_privacy)).getJavascriptInterface("app") instanceof WebBridge);
        HomeActivityTest.login(a);
        clickText(a.getWindow().getDecorView(), "点赞");
        // The condition never holds, so the looper idles for idleUntil's whole wait. The result is
        // ignored; the wait only gives the like request time to finish.
        idleUntil(() -> false);
        Response[] again = {null};
        // A second like sent directly to the coin service must be refused as already liked, which
        // proves that the tap on the screen reached the backend.
        AltServiceFactory.create(new MQManager(a)).coinService().likePost("5", r -> again[0] = r);
        assertTrue(idleUntil(() -> again[0] != null));
        assertEquals("您已经赞过了", again[0].getMessage());
        a.findViewById(com.valsanor.gtedu.R.id.iv_image).performClick();
        assertTrue(idleUntil(() -> "技巧收藏成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void goodsShowsProductAndEntranceOpensBuyLink() {
        GoodsDetailActivity a = open(GoodsDetailActivity.class, "KEY_ID", "16");
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "¥199.0 去购买") != null));
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "数位板") != null));
        clickText(a.getWindow().getDecorView(), "¥199.0 去购买");
        Intent web = shadowOf(a).getNextStartedActivity();
        // The buy button does not open a store itself. It opens the web page screen on the shop
        // page URL.
        assertTrue(web.getStringExtra("STRING_EXTRA_URL").endsWith("/page/web?name=shop"));
    }

    @Test
    public void resourceIsBoughtWithCoinsThenItsLinkIsCopiedAndOfferedToQq() throws Exception {
        LessonDetailActivity a = open(LessonDetailActivity.class, "KEY_ID", "14");
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "10资源币") != null));
        TextView count = a.findViewById(com.valsanor.gtedu.R.id.tv_lesson_detail_title);
        // The title view holds text like "25人下载". Stripping the suffix leaves 25, and the count
        // shown after purchase must then be 26.
        int downloads = Integer.parseInt(count.getText().toString().replace("人下载", ""));
        clickText(a.getWindow().getDecorView(), "下载资源");
        assertEquals(".LoginActivity2", next(a));
        HomeActivityTest.login(a);
        clickText(a.getWindow().getDecorView(), "下载资源");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("首次下载需要消耗10个资源币，确定要下载吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A freshly registered account has no resource coins, so confirming fails and the toast
        // says it is 10 short. This matches the 10-coin price in the dialog.
        assertTrue(idleUntil(() -> "资源币不足，还差10个资源币".equals(ShadowToast.getTextOfLatestToast())));
        // Adds exactly the missing 10 to the logged-in account's uid. The retry below must then
        // succeed.
        giveScore(AltServiceFactory.create(new MQManager(a)).accountService().getProfile().getUid(), 10);
        clickText(a.getWindow().getDecorView(), "下载资源");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), (downloads + 1) + "人下载") != null));
        assertTrue(idleUntil(() -> findText(a.getWindow().getDecorView(), "已购买") != null));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // A successful purchase copies the file's download link to the clipboard before offering
        // to send it to QQ.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/media/14.zip"));
        AlertDialog qq = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载地址已经复制，您现在要发送到QQ吗？", shadowOf(qq).getMessage().toString());
        qq.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // QQ is not installed in the test environment, so the send fails with its toast.
        assertTrue(idleUntil(() -> "发送失败，请确认是否安装QQ应用。".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void webPageLoadsUrlWithBridgeFollowsLinksAndGoesBackThroughHistory() {
        // enableloadmore=1 makes the page screen run load-more when the WebView scrolls.
        String url = app.api.ApiEndpoints.HOST + "/page/web?name=about&enableloadmore=1";
        WebPageActivity a = open(WebPageActivity.class, "STRING_EXTRA_URL", url);
        WebView web = ((m.query.widget.web.MQWebLayout) a.getWebLayout().toView()).getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        web.scrollTo(0, 1);
        // A scroll triggers load-more by loading the page's loadData(false) JavaScript.
        assertEquals("javascript:loadData(false);", shadowOf(web).getLastLoadedUrl());
        WebBridge bridge = (WebBridge) shadowOf(web).getJavascriptInterface("app");
        // Runs the WebViewClient's page-finished callbacks, as after a real load.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        for (int i = 2; i < 4; i++) { // the page's loadDone ends its load-more; each pull reloads the page, then load-more runs again
            bridge.loadDone();
            pull(a.getWebLayout().toView());
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // The offset differs each round, because scrollTo to the current position does not
            // report a scroll change and so would not start load-more.
            web.scrollTo(0, i);
            assertEquals("javascript:loadData(false);", shadowOf(web).getLastLoadedUrl());
        }
        // A link on the same host loads in place, and the bridge stays attached.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&page=2");
        assertEquals(url + "&page=2", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("app"));
        shadowOf(web).setCanGoBack(true);
        // With openNewWindow=1 the link opens another WebPageActivity instead of loading here.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&openNewWindow=1");
        assertEquals(".WebPageActivity", next(a));
        // While the WebView can go back, back is consumed as one goBack and the screen stays open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // Each bridge call opens its screen: an article by id, a downloadable file in the lesson
        // detail screen, and a lesson in the player.
        bridge.article("1");
        assertEquals(".ArticleDetailActivity", next(a));
        bridge.file("14");
        assertEquals(".LessonDetailActivity", next(a));
        bridge.lesson("8");
        assertEquals(".LessonPlayerActivity", next(a));
        for (int i = 0; i < 2; i++) { // each app.login() opens one login screen
            bridge.login();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(".LoginActivity2", next(a));
        }
        // Nothing else was queued, so each login call opened exactly one login screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        bridge.openUrlInApp(url);
        assertEquals(".WebPageActivity", next(a));
        // The list is split on "|" and the index picks the image, so index 1 opens the second URL
        // as the intent data.
        bridge.showImage("http://a/1.png|http://a/2.png", 1);
        assertEquals("http://a/2.png", shadowOf(a).getNextStartedActivity().getDataString());
        AltServiceFactory.create(new MQManager(a)).appSettings().showAppPrivacy();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("STRING_EXTRA_HTML").contains("隐私政策"));
        // Loading a page on another host removes the "app" interface, so that page cannot call the
        // bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        assertNull(shadowOf(web).getJavascriptInterface("app"));
        // With no WebView history left, back finishes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
