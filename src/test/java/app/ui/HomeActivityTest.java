/*
 * Robolectric tests of the home screen: its bottom tabs and nav bar, the permission prompt and the
 * stored open-app date, the home tab's sections and links, refresh under review mode, banner
 * routing, and double back to exit. startHome, tab and login are static so the other test classes
 * can reuse them. The instance tests first call start, which fills the home field that root reads.
 * Tests that change shared static state set it back in a finally block so later tests see the
 * normal config.
 */
package app.ui;

import static app.TestSupport.clickText;
import static app.TestSupport.findText;
import static app.TestSupport.idleUntil;
import static app.TestSupport.signUp8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valsanor.sheying.R;
import com.youth.banner.Banner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.AppConfig;
import app.privacy.v8.PrivacyManager;
import app.request.alt.AltServiceFactory;
import m.query.main.MQManager;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Set only by start; root throws until start has run.
     */
    HomeActivity home;

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    View root() {
        return home.getWindow().getDecorView();
    }

    /** Taps a bottom tab of the home screen. */
    static void tab(HomeActivity home, String title) {
        // The tab bar is child 1 of the view with id text_view_scale, and clickText looks for the
        // title only inside it.
        clickText(((ViewGroup) home.findViewById(m.query.R.id.text_view_scale)).getChildAt(1), title);
    }

    void start() {
        home = startHome();
    }

    /** HomeActivity started, its home tab filled from the backend. */
    static HomeActivity startHome() {
        // Waits for a title that comes from the backend, so callers get a home tab already filled
        // with content.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(idleUntil(() -> findText(home.getWindow().getDecorView(), "逆光人像怎么拍") != null));
        return home;
    }

    /** Registers a new account and logs it in. */
    static void login(Activity activity) {
        signUp8(new MQManager(activity));
    }

    @Test
    public void startShowsNavBarTabsPromptVisitHistoryAndExitsOnSecondBack() {
        start();
        // The nav bar title comes from a string resource, which keeps this check independent of
        // the backend.
        assertTrue(idleUntil(() -> findText(home.getNavBar(), home.getString(com.valsanor.gtedu.R.string.home_title)) != null));
        for (String tab : new String[]{"首页", "小技巧", "PS教程", "我的"}) assertTrue(tab, idleUntil(() -> findText(root(), tab) != null));
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The startup prompt asks for two system permissions, and accepting it requests them. The
        // first one requested must be WRITE_EXTERNAL_STORAGE.
        assertTrue(shadowOf(prompt).getMessage().toString().contains("2项系统权限"));
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(home).getLastRequestedPermission() != null);
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Opening the app stores today's date as yyyy-MM-dd in the auth store.
        assertEquals(today, AltServiceFactory.create(new MQManager(home)).authStore().getOpenAppDate());
        ViewGroup bar = (ViewGroup) home.getNavBar().getChildAt(1);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(WatchHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The first back press is consumed with a press-again toast and does not finish the
        // activity; the second press finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTabIsFilledLinksArticlesAndHidesFilesInReviewOnPull() throws Exception {
        start();
        for (String t : new String[]{"视频课程", "人像调色课", "资源下载", "高清笔刷包", "摄影图文教程", "PS图文教程", "专题：人像精修"})
            assertTrue(t, idleUntil(() -> findText(root(), t) != null));
        // Tapping "all" in the ra_1 section opens the list screen with that section's category id
        // 108 and its title.
        findText(home.findViewById(R.id.ra_1), "全部 >").performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals("108", list.getStringExtra("cate"));
        assertEquals("摄影图文教程", list.getStringExtra("title"));
        // Reflection puts an AppConfig whose review field is "1" into PrivacyManager's static
        // cachedConfig. This is how review mode is switched on without the backend.
        java.lang.reflect.Field cached = PrivacyManager.class.getDeclaredField("cachedConfig");
        cached.setAccessible(true);
        AppConfig review = new AppConfig(new MQManager(home));
        java.lang.reflect.Field flag = AppConfig.class.getDeclaredField("review");
        flag.setAccessible(true);
        flag.set(review, "1");
        cached.set(null, review);
        try {
            // A pull gesture on rl_user_info with rising event times; dispatching it refreshes the
            // home tab.
            View refresh = home.findViewById(com.valsanor.gtedu.R.id.rl_user_info);
            long t = SystemClock.uptimeMillis();
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_MOVE, 100, 700, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 700, 0));
            // Under review mode the refresh drops the file-download section ("高清笔刷包") while the
            // course section stays.
            assertTrue(idleUntil(() -> findText(root(), "高清笔刷包") == null));
            assertTrue(idleUntil(() -> findText(root(), "人像调色课") != null));
        } finally {
            // Clearing the static cache keeps review mode from leaking into later tests in the
            // same process.
            cached.set(null, null);
        }
    }

    @Test
    public void bannerTapsRouteByUrl() {
        start();
        login(home);
        Banner banner = home.findViewById(R.id.slider);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Banners are tapped in adapter order. A null entry means that banner (index 6) starts no
        // activity.
        Class<?>[] expected = {VideoCourseActivity.class, ArticleDetailActivity.class, LessonDetailActivity.class,
                LessonPlayerActivity.class, VipActivity.class, CoinTaskActivity.class, null, WebPageActivity.class};
        for (int i = 0; i < expected.length; i++) {
            ((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals("banner " + i, expected[i] == null ? null : expected[i].getName(), intent == null ? null : intent.getComponent().getClassName());
            if (i == 1) assertEquals("1", intent.getStringExtra("KEY_ID"));
            if (i == 7) assertTrue(intent.getStringExtra("STRING_EXTRA_URL").endsWith("/page/web?name=about"));
        }
        ((View) pager.getAdapter().instantiateItem(pager, 8)).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        // Banner 8 carries the same about URL as banner 7 but opens it in an external browser
        // through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8090/page/web?name=about", browser.getAction() + " " + browser.getDataString());
        assertTrue(idleUntil(() -> findText(root(), "摄影小技巧") != null));
    }
}
