/*
 * Robolectric tests of the home screen's later tabs and the list screens they lead to. One test
 * changes a post in the local backend's catalogue through reflection and puts the old value back
 * in finally; another switches review on and off through AccountTest.review. Most tests start from
 * HomeActivityTest.startHome and log in with HomeActivityTest.login, so every run works with a
 * fresh account. Started screens are checked by the next intent the activity's shadow holds.
 */
package app.ui;

import static app.TestSupport.clickText;
import static app.TestSupport.findText;
import static app.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.valsanor.gtedu.R;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.Post;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    /**
     * Unlike next in ContentScreensTest, this returns null rather than throwing when nothing was
     * started, so it can also assert that no screen opened.
     */
    static String opened(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeRefreshGivesACourseThatBecameAnArticleNoActionLabel() throws Exception {
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "限时免费试学") != null));
        java.lang.reflect.Field f = server.Backend.class.getDeclaredField("catalogue");
        f.setAccessible(true);
        // start(8090) returns the running backend, whose private catalogue map holds a "posts"
        // list. Entry 12 is the post this test changes.
        java.util.Map<String, Object> post = ((java.util.List<java.util.Map<String, Object>>) ((java.util.Map<?, ?>) f.get(server.Backend.start(8090))).get("posts")).get(12);
        // put returns the previous type, which the finally block restores so that later tests see
        // the course unchanged.
        Object type = post.put("post_type", 0);
        try {
            ContentScreensTest.pull(home.findViewById(R.id.rl_user_info));
            // After the refresh the post is still listed but shows no action label, because its
            // type no longer marks it as a course.
            assertTrue(idleUntil(() -> findText(root, "人像调色课") != null && findText(root, "限时免费试学") == null));
        } finally {
            post.put("post_type", type);
        }
    }

    @Test
    public void tipsSwipeCollectShareAndOpenTheTopCard() {
        HomeActivity home = HomeActivityTest.startHome();
        HomeActivityTest.login(home);
        View root = home.getWindow().getDecorView();
        HomeActivityTest.tab(home, "小技巧");
        assertTrue(idleUntil(() -> findText(root, "技巧：快速复制图层") != null));
        ImageView collect = home.findViewById(com.valsanor.sheying.R.id.iv_collection);
        // The drawable is kept to compare by identity: collecting swaps it, and a new top card
        // shows the original instance again.
        Drawable notCollected = collect.getDrawable();
        collect.performClick();
        assertTrue(idleUntil(() -> "技巧收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertNotSame(notCollected, collect.getDrawable());
        CardStackView stack = home.findViewById(com.valsanor.sheying.R.id.cv_main);
        // A strong leftward fling swipes the top card away; fling returns true when the stack
        // handled it.
        assertTrue(stack.fling(-8000, 0));
        assertTrue(idleUntil(() -> findText(root, "技巧：快速复制图层") == null));
        assertSame(notCollected, collect.getDrawable());
        clickText(root, "技巧：自由变换");
        Intent tip = shadowOf(home).getNextStartedActivity();
        assertEquals("技巧：自由变换", ((Post) tip.getSerializableExtra("model")).getTitle());
        // The tip screen is built from the very intent the tap produced, so the Post passed in
        // "model" is what it renders.
        TipDetailActivity detail = Robolectric.buildActivity(TipDetailActivity.class, tip).setup().get();
        android.webkit.WebView web = detail.findViewById(com.valsanor.psedu.R.id.wv_privacy);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("按 Ctrl+T 自由变换。"));
        // Clearing the toasts first means any toast counted afterwards came from the share tap.
        ShadowToast.reset();
        home.findViewById(com.valsanor.sheying.R.id.iv_share).performClick();
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > 0));
    }

    @Test
    public void psTabsListTheChildCategoriesAndOpenTheLesson() {
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        HomeActivityTest.tab(home, "PS教程");
        clickText(root, "PS零基础入门");
        Intent lesson = shadowOf(home).getNextStartedActivity();
        assertEquals("10", lesson.getStringExtra("KEY_LESSON_ID"));
        clickText(root, "PS进阶");
        // Choosing the second category switches the pager to page 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.wv_tao_detail)).getCurrentItem());
        assertTrue(idleUntil(() -> findText(root, "通道抠图进阶") != null));
        // The fragment of tab item 2 and its pager's page count are passed to
        // NoRatingActivityTest.remadeKeepsPages.
        app.activity.NoRatingActivityTest.remadeKeepsPages(((m.query.widget.tab.MQTabBarLayout) home.findViewById(m.query.R.id.text_view_scale)).getTabItems().get(2).getFragment(),
                R.id.wv_tao_detail, ((ViewPager) home.findViewById(R.id.wv_tao_detail)).getAdapter().getCount());
    }

    @Test
    public void myTabShowsLoginEntryThenProfileAndEachRowOpensItsScreen() {
        // A guest home screen is checked first. A second home instance is then logged in, so both
        // states are covered in one test.
        HomeActivity guest = HomeActivityTest.startHome();
        HomeActivityTest.tab(guest, "我的");
        clickText(guest.getWindow().getDecorView(), "登录/注册账号");
        assertTrue(opened(guest).startsWith("app.ui.LoginActivity"));

        HomeActivity home = HomeActivityTest.startHome();
        HomeActivityTest.login(home);
        View root = home.getWindow().getDecorView();
        HomeActivityTest.tab(home, "我的");
        assertTrue(idleUntil(() -> findText(root, "新人") != null));
        assertTrue(idleUntil(() -> findText(root, home.getString(R.string.gt_vip_description)) != null));
        // Rows and screens pair by index. Go by the arrays here; the row ids do not match the
        // screens they open.
        int[] rows = {R.id.rl_main, R.id.ll_delete_account_box, R.id.ll_collect, R.id.ll_clear_cache_box,
                R.id.ll_comment_box, R.id.rl_delete_account, R.id.rl_clear_cache, R.id.matrix};
        Class<?>[] screens = {DeleteAccountActivity.class, CoinTaskActivity.class, CoinRechargeActivity.class,
                CoinExchangeActivity.class, CollectionActivity.class, WatchHistoryActivity.class,
                CustomerServiceActivity.class, VipActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
        }
        home.findViewById(R.id.rv_day_task).performClick();
        assertEquals("market://details?id=com.valsanor.gtedu", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.rl_log_out).performClick();
        // rl_log_out only raises the clear-cache dialog. Logging out is reached through rl_toolbar
        // and its positive button.
        assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("清除缓存"));
        home.findViewById(R.id.rl_toolbar).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> findText(root, "登录/注册账号") != null));
    }

    @Test
    public void reviewFoundOnALaterRefreshOfMyTabHidesTheVipPurchaseRow() throws Exception {
        // The controller is kept so that the activity can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        HomeActivityTest.login(home);
        HomeActivityTest.tab(home, "我的");
        assertTrue(idleUntil(() -> home.findViewById(R.id.matrix).getVisibility() == View.VISIBLE));
        AccountTest.review(home, "1");
        try {
            // Resuming makes the My tab refresh, and that refresh is when the changed review flag
            // is picked up.
            c.pause().resume();
            assertTrue(idleUntil(() -> home.findViewById(R.id.matrix).getVisibility() == View.GONE));
            // Only the VIP purchase row (matrix) hides in review mode; the user row stays.
            assertEquals(View.VISIBLE, home.findViewById(R.id.user).getVisibility());
        } finally {
            // Puts review back to "0" for later tests even if an assert failed.
            AccountTest.review(home, "0");
        }
    }

    @Test
    public void videoCourseAndArticleListsOpenTheirRows() {
        VideoCourseActivity videos = Robolectric.buildActivity(VideoCourseActivity.class).setup().get();
        clickText(videos.getWindow().getDecorView(), "十分钟认识工具栏");
        assertEquals("8", shadowOf(videos).getNextStartedActivity().getStringExtra("KEY_LESSON_ID"));

        // The list screen takes a category type and a title, and shows the title once loaded.
        Intent intent = new Intent().putExtra("type", 100).putExtra("title", "早盘");
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "早盘") != null));
        clickText(root, "每日早盘：曲线调色");
        assertEquals("3", shadowOf(list).getNextStartedActivity().getStringExtra("KEY_ID"));
    }
}
