/*
 * Exercises the home activity NoRatingActivity and the screens it opens, against the local
 * backend. It covers the startup prompt and double-back exit, the home tab's lists and banner
 * routing, the VIP and discover tabs, the account tab's rows, and a review-mode config that hides
 * entries. Shared helpers do the common steps: start builds the home and waits for its first list,
 * next reads the last started intent, ok confirms the latest dialog, and login signs up a v7 user.
 * Some helpers change the backend catalogue or the privacy manager's static cached config by
 * reflection; that state outlives a test, so tests restore it in finally blocks. Other test
 * classes reuse login, emptyFirstChapter and remadeKeepsPages.
 */
package app.activity;

import static app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.valsanor.gtedu.R;
import com.youth.banner.Banner;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import app.base.ServiceFactory;
import m.query.main.MQManager;
import m.query.widget.tab.MQTabBarLayout;

@RunWith(RobolectricTestRunner.class)
public class NoRatingActivityTest {

    /**
     * Kept so tests can pause and resume the home, which makes its tabs reload after login or a
     * config change.
     */
    ActivityController<NoRatingActivity> controller;
    NoRatingActivity home;

    @BeforeClass
    public static void backend() { server.Backend.start(8090); }

    View root() { return home.getWindow().getDecorView(); }

    /** The home started, its 首页 tab filled from the backend. */
    void start() {
        controller = Robolectric.buildActivity(NoRatingActivity.class).setup();
        home = controller.get();
        assertTrue(idleUntil(() -> findText(root(), "人像调色课") != null));
    }

    /**
     * Presses the positive button of the newest dialog, then calls idleUntil with a condition that
     * is already true so pending main-looper work runs before the caller goes on.
     */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    /** Short class name of the screen the last action started, or null. */
    String next() {
        // getNextStartedActivity takes the intent off the queue, so each click must be followed by
        // one call. Intents without a component, such as browser or market links, are reported by
        // their data string, which is why some expected targets are URIs.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getShortClassName();
    }

    static void login(Activity activity) {
        // Signs up a v7 user through a manager bound to the given activity.
        signUp7(new MQManager(activity));
    }

    @Test
    public void startShowsTitleTabsPromptVisitHistoryAndExitsOnSecondBack() {
        start();
        for (String t : new String[]{"PS视频教程", "首页", "翼狐VIP", "发现", "我的"}) assertTrue(t, idleUntil(() -> findText(root(), t) != null));
        // The first dialog is the permissions prompt. Confirming it requests permissions with code
        // 100, and the open-app date is stored as today's yyyy-MM-dd.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2项系统权限"));
        ok();
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), ServiceFactory.create(new MQManager(home)).authStore().getOpenAppDate());
        ((ViewGroup) ((ViewGroup) home.getNavBar().getChildAt(1)).getChildAt(2)).getChildAt(0).performClick();
        // The nav bar child reached by the indices above opens the play history screen.
        assertTrue(next().endsWith("PlayHistoryActivity"));
        // The first back press is consumed with a toast and leaves the activity running; a second
        // press right after finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTabShowsRecommendsAndBannersRouteEachTarget() {
        start();
        assertTrue(idleUntil(() -> findText(root(), "高清笔刷包") != null));
        ((RecyclerView) home.findViewById(R.id.rv_recharge_gold)).scrollToPosition(1);
        // Scrolling rv_recharge_gold to position 1 binds the next item, and only then does the
        // topic title appear.
        assertTrue(idleUntil(() -> findText(root(), "专题：人像精修") != null));
        // The lesson section's "all" link opens LessonListActivity, while the file section's link
        // passes category 40.
        findText(home.findViewById(R.id.hrv_lesson), "全部 >").performClick();
        assertTrue(next().endsWith("LessonListActivity"));
        findText(home.findViewById(R.id.hrv_file), "全部 >").performClick();
        assertEquals("40", shadowOf(home).getNextStartedActivity().getStringExtra("cate"));
        // The Banner's first child is its ViewPager; waiting for 9 pages ensures the backend's
        // banner list has been bound.
        ViewPager pager = (ViewPager) ((Banner) home.findViewById(R.id.slider)).getChildAt(0);
        assertTrue(idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 9));
        // Expected target for each banner page in order: null means the click starts nothing, and
        // a path means a view intent whose data string ends with it.
        String[] expected = {"LessonListActivity", "LessonHelper", "ResourceDetailActivity", null, null, null,
                "ArticleDetailActivity", "/page/web?name=about", "WebActivity"};
        for (int i = 0; i < expected.length; i++) {
            ((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
            // peek leaves the intent queued so next() still sees it; page 7 must be a VIEW action
            // aimed at the backend's about page.
            Intent browser = shadowOf(home).peekNextStartedActivity();
            if (i == 7) assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8090/page/web?name=about", browser.getAction() + " " + browser.getDataString());
            String started = next();
            assertTrue(i + ": " + started, expected[i] == null ? started == null : started.endsWith(expected[i]));
        }
        // After the banner clicks, the fragment of tab item 1 must become visible.
        MQTabBarLayout tabs = home.findViewById(R.id.thumb);
        assertTrue(idleUntil(() -> tabs.getTabItems().get(1).getFragment().isVisible()));
    }

    @Test
    public void vipTabListsCategoryLessonsThatOpenThePlayer() {
        start();
        clickText(root(), "翼狐VIP");
        assertTrue(idleUntil(() -> findText(root(), "PS零基础入门") != null));
        assertTrue(idleUntil(() -> findText(root(), "PS进阶") != null));
        clickText(root(), "PS零基础入门");
        // Tapping a lesson starts the course player with course id 10 as KEY_LESSON_ID.
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals("app.course.LessonPlayerActivity10", player.getComponent().getClassName() + player.getStringExtra("KEY_LESSON_ID"));
        // The lock button sends a guest to login, and a signed-in user to VipActivity on tab 1,
        // whose page must then show its heading.
        home.findViewById(R.id.iv_locked).performClick();
        assertTrue(next().endsWith("LoginActivity"));
        login(home);
        home.findViewById(R.id.iv_locked).performClick();
        Intent vip = shadowOf(home).getNextStartedActivity();
        assertEquals(1, vip.getIntExtra("tab", 0));
        Activity page = Robolectric.buildActivity(app.course.VipActivity.class, vip).setup().get();
        assertTrue(idleUntil(() -> findText(page.getWindow().getDecorView(), "开通星课VIP") != null));
    }

    @SuppressWarnings("unchecked")
    static java.util.Map<String, Object> catalogue() throws Exception {
        java.lang.reflect.Field f = server.Backend.class.getDeclaredField("catalogue");
        f.setAccessible(true);
        return (java.util.Map<String, Object>) f.get(server.Backend.start(8090));
    }

    /** Empties the first chapter of a course in the backend's catalogue; the returned call puts its lessons back. */
    @SuppressWarnings("unchecked")
    public static Runnable emptyFirstChapter(String id) throws Exception {
        // Posts are matched by comparing the id as a string. The first session's items list is
        // swapped for an empty one and the old list captured, so the restore puts back the same
        // object. An unknown id fails with an AssertionError.
        for (Object o : (java.util.List<?>) catalogue().get("posts")) {
            if (!id.equals(((java.util.Map<?, ?>) o).get("id"))) continue;
            java.util.Map<String, Object> first = ((java.util.List<java.util.Map<String, Object>>) ((java.util.Map<?, ?>) o).get("sessions")).get(0);
            Object items = first.put("items", new java.util.ArrayList<>());
            return () -> first.put("items", items);
        }
        throw new AssertionError("no course " + id);
    }

    @Test
    public void vipTabCopesWithNoCategoriesAndKeepsOnePagePerCategoryWhenMadeAgain() throws Exception {
        // Copy the categories, drop every child of parent 27, and serve that copy; the original
        // list goes back in finally even if the tab fails.
        java.util.List<java.util.Map<String, Object>> all = (java.util.List<java.util.Map<String, Object>>) catalogue().get("categories");
        java.util.List<java.util.Map<String, Object>> none = new java.util.ArrayList<>(all);
        none.removeIf(c -> String.valueOf(c.get("parent")).equals("27"));
        catalogue().put("categories", none);
        try {
            start();
            clickText(root(), "翼狐VIP");
            // Even with no categories, the VIP tab's pager must still get an adapter.
            assertTrue(idleUntil(() -> ((ViewPager) home.findViewById(R.id.wv_privacy)).getAdapter() != null));
        } finally {
            catalogue().put("categories", all);
        }
        // Once the full categories are back, recreating the VIP tab's first child fragment must
        // give 3 pages each time.
        remadeKeepsPages(((MQTabBarLayout) home.findViewById(R.id.thumb)).getTabItems().get(1).getFragment()
                .getChildFragmentManager().getFragments().get(0), R.id.wv_privacy, 3);
    }

    /** Makes a tab's category pages fragment again twice, as when its view is recreated: one page per category each time. */
    public static void remadeKeepsPages(android.support.v4.app.Fragment tab, int pagerId, int pages) {
        // Detach and attach with commitNow destroy and rebuild the fragment's view synchronously.
        // Doing it twice catches pages from an earlier build being added on top.
        for (int i = 0; i < 2; i++) {
            tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
            tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
            ViewPager pager = tab.getView().findViewById(pagerId);
            assertTrue(idleUntil(() -> pager.getAdapter() != null));
            assertEquals(pages, pager.getAdapter().getCount());
        }
    }

    @Test
    public void discoverTabPagesCategory27Children() {
        start();
        clickText(root(), "发现");
        assertTrue(idleUntil(() -> findText(root(), "PS零基础入门") != null));
        assertTrue(idleUntil(() -> findText(root(), "调色") != null));
        clickText(root(), "PS进阶");
        assertTrue(idleUntil(() -> findText(root(), "通道抠图进阶") != null));
        clickText(root(), "通道抠图进阶");
        // Lessons opened from the discover tab start LessonHelper, not the course player used by
        // the VIP tab.
        assertTrue(next().endsWith("LessonHelper"));
        remadeKeepsPages(((MQTabBarLayout) home.findViewById(R.id.thumb)).getTabItems().get(2).getFragment()
                .getChildFragmentManager().getFragments().get(0), R.id.wv_privacy, 3);
    }

    @Test
    public void myTabSendsGuestsToLoginThenEachRowOpensItsScreen() {
        start();
        clickText(root(), "我的");
        assertTrue(idleUntil(() -> findText(root(), "登录/注册账号") != null));
        clickText(root(), "我的收藏");
        assertTrue(next().endsWith("LoginActivity"));
        // Pausing and resuming the home makes the account tab reload after login, showing the new
        // user's nickname.
        login(home);
        controller.pause().resume();
        assertTrue(idleUntil(() -> findText(root(), "新人") != null));
        assertEquals(home.getString(2131624217), ((TextView) home.findViewById(R.id.tv_hint)).getText().toString());
        // Each row label is paired with the end of what it starts: a short class name or, for the
        // rating row, a market data string. String.valueOf turns a missing intent into "null", so
        // a failure names the row instead of throwing.
        String[][] rows = {{"做任务赚资源币", "CoinTaskActivity"}, {"资源币充值", "CoinRechargeActivity"},
                {"资源币兑换", "CoinExchangeActivity"}, {"开通VIP会员", "PurchaseVipActivity"},
                {"我的收藏", "CollectionActivity"}, {"观看历史", "PlayHistoryActivity"},
                {"在线客服", "ServiceCustomerActivity2"}, {"注销账号", "DeleteAccountActivity"},
                {"给个好评", "market://details?id=com.valsanor.gtedu"}};
        for (String[] row : rows) {
            clickText(root(), row[0]);
            assertTrue(row[0], String.valueOf(next()).endsWith(row[1]));
        }
        clickText(root(), "分享给好友");
        clickText(root(), "清除缓存");
        // Clearing the cache asks first; logging out also needs a confirm, after which the tab
        // shows the guest header again.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("清除缓存"));
        ok();
        clickText(root(), "退出登录");
        ok();
        assertTrue(idleUntil(() -> findText(root(), "登录/注册账号") != null));
    }

    /** Puts a review-mode config in the v7 cache; the returned field clears it. */
    static java.lang.reflect.Field reviewConfig() throws Exception {
        // cachedConfig is static, as the null target shows. It is set to an AppConfig whose review
        // field is "1", and callers must set it back to null in finally or later tests start in
        // review mode.
        java.lang.reflect.Field cached = app.privacy.v7.PrivacyManager.class.getDeclaredField("cachedConfig");
        java.lang.reflect.Field flag = app.model.AppConfig.class.getDeclaredField("review");
        cached.setAccessible(true);
        flag.setAccessible(true);
        app.model.AppConfig review = new app.model.AppConfig(null);
        flag.set(review, "1");
        cached.set(null, review);
        return cached;
    }

    @Test
    public void reviewConfigDropsVipTabAndAccountRows() throws Exception {
        java.lang.reflect.Field cached = reviewConfig();
        try {
            start();
            // With review on from the start, the VIP tab is absent and the account tab lacks the
            // coin exchange row.
            assertNull(findText(root(), "翼狐VIP"));
            clickText(root(), "我的");
            assertTrue(idleUntil(() -> findText(root(), "个人中心") != null));
            assertNull(findText(root(), "资源币兑换"));
        } finally {
            cached.set(null, null);
        }
    }

    @Test
    public void reviewFoundOnALaterRefreshHidesTheVipPurchaseRow() throws Exception {
        start();
        login(home);
        clickText(root(), "我的");
        MQTabBarLayout tabs = home.findViewById(R.id.thumb);
        // The last tab item is the account tab. Its view is captured once, so the checks after the
        // refresh apply to that same view.
        View mine = tabs.getTabItems().get(tabs.getTabItems().size() - 1).getFragment().getView();
        // Review is still off here, so the matrix row must show before the config is switched.
        assertTrue(idleUntil(() -> mine.findViewById(R.id.matrix).getVisibility() == View.VISIBLE));
        java.lang.reflect.Field cached = reviewConfig();
        try {
            controller.pause().resume();
            assertTrue(idleUntil(() -> findText(mine, "个人中心") != null));
            // The later refresh must hide matrix and show tv_hint in the view that is already
            // built.
            assertEquals(View.GONE, mine.findViewById(R.id.matrix).getVisibility());
            assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_hint).getVisibility());
        } finally {
            cached.set(null, null);
        }
    }

    @Test
    public void lessonAndArticleListsShowTheirCategories() {
        // LessonListActivity needs no extras. ArticleListActivity gets type 3, category 40 and a
        // title, which it shows as its header.
        LessonListActivity lessons = Robolectric.buildActivity(LessonListActivity.class).setup().get();
        assertTrue(idleUntil(() -> findText(lessons.getWindow().getDecorView(), "人像调色课") != null));
        Intent intent = new Intent().putExtra("type", 3).putExtra("cate", "40").putExtra("title", "精选PS资源");
        ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        View root = articles.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "免费样机素材") != null));
        assertTrue(idleUntil(() -> findText(root, "精选PS资源") != null));
        clickText(root, "高清笔刷包");
        assertTrue(shadowOf(articles).getNextStartedActivity().getComponent().getClassName().endsWith("ResourceDetailActivity"));
    }
}
