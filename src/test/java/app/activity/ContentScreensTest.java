/*
 * Drives the v7 content screens against the backend: article detail with favourites and sharing,
 * resource detail with buying by 资源币 and handing the link to QQ, and the web screen with its
 * JavaScript bridge and back handling. open builds a screen from one string extra and waits until
 * the app config has been fetched, so every test starts with the config in place. next reports
 * which screen a step started. Login comes from NoRatingActivityTest.login, and the score needed
 * for buying comes from giveScore.
 */
package app.activity;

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
import android.view.KeyEvent;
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

import app.base.ServiceFactory;
import app.privacy.v7.WebBridge;
import app.response.v7.ApiResponse;
import m.query.main.MQManager;
import m.query.widget.web.MQWebLayout;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    static <T extends Activity> T open(Class<T> screen, String key, String value) {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
        ApiResponse[] config = {null};
        // The config fetch runs through a separate factory after setup. Waiting for its reply
        // keeps later screen steps from racing the config.
        ServiceFactory.create(new MQManager(activity)).appSettings().fetchConfig(r -> config[0] = r);
        assertTrue(idleUntil(() -> config[0] != null));
        return activity;
    }

    static String next(Activity a) {
        // Stripping the package prefix leaves a leading dot, so app.activity.LoginActivity becomes
        // .LoginActivity. The intent is consumed, so each started screen is read only once.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName().replace("app.activity", "");
    }

    @Test
    public void articleShowsPostAndCollectsAndShares() {
        ArticleDetailActivity a = open(ArticleDetailActivity.class, "KEY_ID", "2");
        View root = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "图层蒙版入门") != null));
        assertTrue(idleUntil(() -> findText(root, "攻略君") != null));
        WebView web = a.findViewById(com.valsanor.psedu.R.id.wv_resource_detail);
        // The article body reaches the WebView as HTML data loaded with a base URL, so the test
        // looks in that data for a sentence of post 2.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("蒙版白色显示，黑色隐藏。"));
        clickText(root, "收藏");
        // Collecting before login is refused with a toast.
        assertTrue(idleUntil(() -> "请先登陆".equals(ShadowToast.getTextOfLatestToast())));
        NoRatingActivityTest.login(a);
        clickText(root, "收藏");
        // After login the same button toggles: collecting shows 已收藏, and a second click brings
        // back 收藏.
        assertTrue(idleUntil(() -> findText(root, "已收藏") != null));
        clickText(root, "已收藏");
        assertTrue(idleUntil(() -> findText(root, "收藏") != null));
        clickText(root, "分享");
        assertTrue(idleUntil(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void resourceIsBoughtWithCoinsThenItsLinkIsCopiedAndOfferedToQq() throws Exception {
        ResourceDetailActivity a = open(ResourceDetailActivity.class, "KEY_ID", "14");
        View root = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "10资源币") != null));
        assertTrue(idleUntil(() -> findText(root, "开通VIP后仅需5资源币 >") != null));
        TextView count = a.findViewById(com.valsanor.gtedu.R.id.tv_lesson_detail_author);
        // The download count is shown as N人下载 and parsed to a number. For example, 37人下载 gives 37,
        // so the test expects 38 after one download.
        int downloads = Integer.parseInt(count.getText().toString().replace("人下载", ""));
        clickText(root, "10资源币");
        // Buying before login starts the login screen instead.
        assertEquals(".LoginActivity", next(a));
        NoRatingActivityTest.login(a);
        // giveScore adds exactly the 10 资源币 the first download costs, so the purchase goes through
        // with nothing to spare.
        giveScore(ServiceFactory.create(new MQManager(a)).accountService().getUser().getUid(), 10);
        clickText(root, "10资源币");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("首次下载需要消耗10个资源币，确定要下载吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> findText(root, (downloads + 1) + "人下载") != null));
        assertTrue(idleUntil(() -> findText(root, "已购买") != null));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the resource's file path, /media/14.zip.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/media/14.zip"));
        AlertDialog qq = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载地址已经复制，您现在要发送到QQ吗？", shadowOf(qq).getMessage().toString());
        qq.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending to QQ fails with a toast because QQ is not installed.
        assertTrue(idleUntil(() -> "发送失败，请确认是否安装QQ应用。".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void webActivityLoadsPrivacyPageAndUrlsWithBridgeAndGoesBackThroughHistory() {
        String url = app.api.ApiEndpoints.HOST + "/page/web?name=about&disablePull=1";
        WebActivity a = open(WebActivity.class, "STRING_EXTRA_URL", url);
        WebView web = ((MQWebLayout) a.getWebLayout().toView()).getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A link with openNewWindow=1 is not followed in place but opens another WebActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&openNewWindow=1");
        assertEquals(".WebActivity", next(a));
        shadowOf(web).setCanGoBack(true);
        // While the WebView has history, back goes back one page and the key is reported as
        // handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The bridge is registered under the name app. Its article, file and lesson calls each
        // start the matching detail screen.
        WebBridge bridge = (WebBridge) shadowOf(web).getJavascriptInterface("app");
        bridge.article("1");
        assertEquals(".ArticleDetailActivity", next(a));
        bridge.file("14");
        assertEquals(".ResourceDetailActivity", next(a));
        bridge.lesson("8");
        assertEquals(".LessonHelper", next(a));
        for (int i = 0; i < 2; i++) { // each app.login() opens one login screen
            bridge.login();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(".LoginActivity", next(a));
        }
        // The two login calls queued no extra screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The privacy page is built from HTML data, and its {APPNAME} placeholder must have been
        // filled in.
        ServiceFactory.create(new MQManager(a)).appSettings().showUserPrivacy();
        WebActivity privacy = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        String html = shadowOf(((MQWebLayout) privacy.getWebLayout().toView()).getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("用户协议") && !html.contains("{APPNAME}"));
        // After loading a page from another host, the app bridge is no longer registered on the
        // WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        assertNull(shadowOf(web).getJavascriptInterface("app"));
        shadowOf(web).setCanGoBack(false);
        // With no history left, back finishes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
