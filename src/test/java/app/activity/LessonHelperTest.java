/*
 * Drives the v7 lesson players against a local backend: the outline-driven LessonHelper with its
 * saved position and the history screen that reopens it, and the course player reached from the
 * home screen's VIP tab. Each test builds activities with Robolectric and uses idleUntil to wait
 * until backend data has rendered. It then clicks text or bottom-bar children and checks the
 * player's current URL, the latest toast or the started intent. Several tests first change shared
 * state, such as logging in, funding coins, exchanging coins or emptying a catalogue chapter, so
 * their assertions depend on those steps running first.
 */
package app.activity;

import static app.TestSupport.await;
import static app.TestSupport.clickText;
import static app.TestSupport.findText;
import static app.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.base.ServiceFactory;
import app.response.v7.ApiResponse;
import app.ui.LessonPlayerActivityTest;
import db.LocalRecord;

/** The v7 players: LessonHelper (course3 tabs) with its play history, and course.LessonPlayerActivity (course2 tabs). */
@RunWith(RobolectricTestRunner.class)
public class LessonHelperTest {

    /**
     * Prefix shared by every lesson video URL; a lesson id plus .mp4 is appended, so lesson 1002
     * plays MEDIA + "1002.mp4".
     */
    static final String MEDIA = "http://127.0.0.1:8090/media/";

    @BeforeClass
    public static void backend() {
        // Every screen below loads its outline, media and account data from this backend, so it
        // must be running before any activity is built.
        server.Backend.start(8090);
    }

    /**
     * Opens LessonHelper for a course id passed as the KEY_LESSON_ID extra and runs it to resumed.
     * It then waits for the lesson-count label so callers get a player whose outline has loaded;
     * if the label never appears, the assertion fails.
     */
    static ActivityController<LessonHelper> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonHelper.class).putExtra("KEY_LESSON_ID", id);
        ActivityController<LessonHelper> controller = Robolectric.buildActivity(LessonHelper.class, intent).setup();
        assertTrue(idleUntil(() -> findText(controller.get().getWindow().getDecorView(), "共4节课") != null));
        return controller;
    }

    @Test
    public void lessonHelperPlaysFromOutlineSavesPositionAndHistoryReopensIt() {
        ActivityController<LessonHelper> controller = open("10");
        LessonHelper player = controller.get();
        View root = player.getWindow().getDecorView();
        // The first lesson is already loaded into the player once the outline arrives, before any
        // click.
        assertEquals(MEDIA + "1001.mp4", player.videoPlayer.jzDataSource.getCurrentUrl());
        assertTrue(idleUntil(() -> findText(root, "PS零基础入门") != null));
        // Clicking iv_pic is expected to end in the cancel-share toast; idleUntil waits because
        // the toast follows a backend round trip.
        root.findViewById(com.valsanor.gtedu.R.id.iv_pic).performClick();
        assertTrue(idleUntil(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast())));

        // Switch to the outline tab and pick lesson 1.2, which must load 1002.
        clickText(root, "目录");
        clickText(root, "1.2 新建文档");
        assertEquals(MEDIA + "1002.mp4", player.videoPlayer.jzDataSource.getCurrentUrl());
        // Bottom-bar child 1 steps to the next lesson and child 0 to the previous one, so the
        // player goes 1002, then 1003, then back to 1002.
        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        assertEquals(MEDIA + "1003.mp4", player.videoPlayer.jzDataSource.getCurrentUrl());
        player.videoPlayer.bottomContainer.getChildAt(0).performClick();
        assertEquals("1002", player.getCurrentItemId());
        // Advance playback by 75 so there is a position to save. Pausing the activity is what
        // stores it in LocalRecord for course 10, in the same unit that is later multiplied by
        // 1000 for the seek.
        LessonPlayerActivityTest.playFor(player.videoPlayer, 75);
        controller.pause();
        assertTrue(LocalRecord.find("10").getCurrTime() >= 75);

        // The history row text is rebuilt from the stored time, formatted from milliseconds, so
        // the test does not depend on the exact pause position.
        PlayHistoryActivity history = Robolectric.setupActivity(PlayHistoryActivity.class);
        assertTrue(idleUntil(() -> findText(history.getWindow().getDecorView(), "PS零基础入门") != null));
        clickText(history.getWindow().getDecorView(), "1.2新建文档 观看至" + app.util.TimeFormatter.format((int) (LocalRecord.find("10").getCurrTime() * 1000)));
        // Clicking the row starts a new LessonHelper. Building it from that intent checks that it
        // selects 1002 and queues a seek to the saved position in milliseconds.
        Intent started = shadowOf(history).getNextStartedActivity();
        LessonHelper reopened = Robolectric.buildActivity(LessonHelper.class, started).setup().get();
        assertTrue(idleUntil(() -> "1002".equals(reopened.getCurrentItemId())));
        assertEquals(LocalRecord.find("10").getCurrTime() * 1000, reopened.videoPlayer.seekToInAdvance);
    }

    /** The v7 course player, opened by tapping the course in the 翼狐VIP tab. */
    static app.course.LessonPlayerActivity fromVipTab(String course) {
        // Each call builds a fresh home activity. It clicks the course title in the VIP tab and
        // builds the player from the intent that click started.
        NoRatingActivity home = Robolectric.buildActivity(NoRatingActivity.class).setup().get();
        clickText(home.getWindow().getDecorView(), "翼狐VIP");
        clickText(home.getWindow().getDecorView(), course);
        return Robolectric.buildActivity(app.course.LessonPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void coursePlayerFromVipTabShowsCourse2TabsLocksChargedLessonsAndBuyOpensVip() {
        // As a guest, this course's second lesson is charged: both the next button and its outline
        // entry refuse with toasts, and after signing in the buy button starts VipActivity.
        app.course.LessonPlayerActivity player = fromVipTab("图层与蒙版精讲");
        View root = player.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "共2节课") != null));
        assertTrue(idleUntil(() -> findText(root, "图层与蒙版精讲") != null));
        // In this player's layout the Jzvd video view carries the replay_text id.
        cn.jzvd.Jzvd video = root.findViewById(com.valsanor.gtedu.R.id.replay_text);
        // Next from the free first lesson reaches the locked one, so only the unlock toast
        // appears.
        video.bottomContainer.getChildAt(1).performClick();
        assertEquals("本节课需要解锁后才可以继续观看！", ShadowToast.getTextOfLatestToast());
        clickText(root, "目录");
        clickText(root, "蒙版");
        assertEquals("开通星帆VIP之后才可以学习！", ShadowToast.getTextOfLatestToast());

        NoRatingActivityTest.login(player);
        clickText(root, "开通VIP");
        assertEquals(app.course.VipActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coursePlayerPlaysAVipLessonForAVipUserWithAdsOn() throws Exception {
        // With the v7 user signed in with these balances, the outline's second lesson plays 1102
        // instead of showing the VIP toast.
        CoinsV7Test.loginV7(0, 5_000_000_000L);
        app.course.LessonPlayerActivity player = fromVipTab("图层与蒙版精讲");
        View root = player.getWindow().getDecorView();
        clickText(root, "目录");
        clickText(root, "蒙版");
        cn.jzvd.Jzvd video = root.findViewById(com.valsanor.gtedu.R.id.replay_text);
        assertEquals(MEDIA + "1102.mp4", video.jzDataSource.getCurrentUrl());
    }

    @Test
    public void coursePlayerStepsBackOverAnEmptyChapterWithoutCrashing() throws Exception {
        // Chapter one of course 10 is emptied in the backend catalogue; the finally block restores
        // it so later tests see the full course.
        Runnable restore = NoRatingActivityTest.emptyFirstChapter("10");
        try {
            View root = fromVipTab("PS零基础入门").getWindow().getDecorView();
            clickText(root, "目录");
            clickText(root, "选框工具");
            cn.jzvd.Jzvd video = root.findViewById(com.valsanor.gtedu.R.id.replay_text);
            // Previous from the first lesson of chapter two would land in the now-empty chapter;
            // the player must stay on 1003 rather than fail on the empty list.
            video.bottomContainer.getChildAt(0).performClick();
            assertEquals(MEDIA + "1003.mp4", video.jzDataSource.getCurrentUrl());
        } finally {
            restore.run();
        }
    }

    @Test
    public void chargedCourseFromDiscoverTabLocksItsLessonsUntilUnlockedWithEarnedCoins() {
        NoRatingActivity home = Robolectric.buildActivity(NoRatingActivity.class).setup().get();
        // Manager bound to the home activity, used below for direct service calls that bypass the
        // UI.
        m.query.main.MQManager $ = new m.query.main.MQManager(home);
        NoRatingActivityTest.login(home);
        clickText(home.getWindow().getDecorView(), "发现");
        clickText(home.getWindow().getDecorView(), "PS进阶");
        clickText(home.getWindow().getDecorView(), "通道抠图进阶");
        LessonHelper player = Robolectric.buildActivity(LessonHelper.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View root = player.getWindow().getDecorView();
        // While the course is locked, the unlock price label shows and next from lesson one is
        // refused.
        assertTrue(idleUntil(() -> findText(root, "20 资源币解锁课程") != null));
        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        assertEquals("本节课需要解锁后才可以继续观看！", ShadowToast.getTextOfLatestToast());

        // the 金币 of the sign-in task are exchanged for the 资源币 the course costs
        assertTrue(((ApiResponse) await(done -> ServiceFactory.create($).taskService().completeTask("sign_in", done::accept))).isSuccess());
        // await blocks until each callback fires, so the coins are in place before the unlock
        // button is pressed.
        assertTrue(((ApiResponse) await(done -> ServiceFactory.create($).coinService().exchangeDownloadCoin("score_20", done::accept))).isSuccess());
        clickText(root, "解锁课程");
        // Confirming the unlock dialog spends 20 coins. Afterwards both unlock labels disappear
        // and next plays 1202.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "解锁成功，消耗20个资源币".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(idleUntil(() -> findText(root, "20 资源币解锁课程") == null && findText(root, "解锁课程") == null));
        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        assertEquals(MEDIA + "1202.mp4", player.videoPlayer.jzDataSource.getCurrentUrl());
    }

    @Test
    public void aUserWhoBecameVipWhileTheLockedCourseWasOpenGetsTheLessonAnswerOnNext() throws Exception {
        // Course 12 is loaded as locked first, and only then is the user funded and the user info
        // reloaded. Next must still answer with the unlock toast, so the player keeps the lock
        // state it loaded.
        String phone = CoinsV7Test.loginV7(0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonHelper.class).putExtra("KEY_LESSON_ID", "12");
        LessonHelper player = Robolectric.buildActivity(LessonHelper.class, intent).setup().get();
        View root = player.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "20 资源币解锁课程") != null));
        app.ui.CoinsTest.fund(phone, 0, 5_000_000_000L);
        await(done -> ServiceFactory.create(new m.query.main.MQManager(player)).accountService().loadUserInfo(done::accept));
        // Clear earlier toasts so the assertion sees only the one this click produces.
        ShadowToast.reset();
        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        assertEquals("本节课需要解锁后才可以继续观看！", ShadowToast.getTextOfLatestToast());
    }
}
