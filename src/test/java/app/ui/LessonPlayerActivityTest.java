/*
 * Robolectric tests of the lesson player: playing from the outline, stepping next and previous,
 * saving and resuming the position in LocalRecord, lessons with no video, and locked courses
 * opened by a VIP account or unlocked with coins. Both open overloads return the controller only
 * after lessonDetail has loaded and the outline shows its lesson count, so tests can read player
 * state at once. playFor stands in for a device by driving the media interface and the shadow
 * media player through prepare, first frame and playback time. Several tests replace lessonDetail
 * with a course parsed from inline JSON to reach states the backend does not serve.
 */
package app.ui;

import static app.TestSupport.await;
import static app.TestSupport.clickText;
import static app.TestSupport.findText;
import static app.TestSupport.idleUntil;
import static app.TestSupport.signUp8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.api.ApiEndpoints;
import app.model.ApiResponse;
import app.model.AppConfig;
import app.model.Course;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import db.LocalRecord;
import m.query.main.MQManager;

@RunWith(RobolectricTestRunner.class)
public class LessonPlayerActivityTest {

    /**
     * Lesson video URLs are this prefix followed by the item id and .mp4, so item 1002 plays MEDIA
     * + "1002.mp4".
     */
    static final String MEDIA = ApiEndpoints.HOST + "/media/";

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    static ActivityController<LessonPlayerActivity> open(String id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), LessonPlayerActivity.class).putExtra("KEY_LESSON_ID", id));
    }

    static ActivityController<LessonPlayerActivity> open(Intent intent) {
        ActivityController<LessonPlayerActivity> controller = Robolectric.buildActivity(LessonPlayerActivity.class, intent).setup();
        LessonPlayerActivity player = controller.get();
        // The "共N节课" text uses N from countLessons, so it shows only once the outline is built
        // from the loaded detail.
        assertTrue(idleUntil(() -> player.lessonDetail != null
                && findText(player.getWindow().getDecorView(), "共" + player.lessonDetail.countLessons() + "节课") != null));
        return controller;
    }

    static String url(Jzvd video) {
        return (String) video.jzDataSource.getCurrentUrl();
    }

    /** What a device does once a video is set going: the surface appears, frames render, seconds pass. */
    public static void playFor(Jzvd video, int seconds) {
        // Every source reports a 600000 ms (ten-minute) duration and a zero prepare delay, so
        // seconds of playback fit and prepare finishes on the next idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The surface becoming available is what starts preparing in the player, so the video
        // cannot reach STATE_PREPARED before this call.
        video.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertTrue(idleUntil(() -> video.state == Jzvd.STATE_PREPARED));
        JZMediaSystem media = (JZMediaSystem) video.mediaInterface;
        // The first-frame info moves the player from prepared to playing.
        media.onInfo(media.mediaPlayer, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertTrue(idleUntil(() -> video.state == Jzvd.STATE_PLAYING));
        // Advances the main looper clock, which is the source of the playback time the player
        // later saves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A new account registered and logged in through the service. */
    static void login(Activity activity) {
        signUp8(new MQManager(activity));
    }

    @Test
    public void freeCoursePlaysFromOutlineStepsNextAndPreviousAndSavesPosition() {
        ActivityController<LessonPlayerActivity> controller = open("10");
        LessonPlayerActivity player = controller.get();
        View root = player.getWindow().getDecorView();
        assertEquals(MEDIA + "1001.mp4", url(player.videoPlayer));

        clickText(root, "目录");
        clickText(root, "1.2 新建文档");
        assertEquals(MEDIA + "1002.mp4", url(player.videoPlayer));
        assertEquals("1002", player.getCurrentItemId());
        // Child 1 of the bottom container steps to the next item and child 0 to the previous one:
        // 1002 goes to 1003 and back.
        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        assertEquals(MEDIA + "1003.mp4", url(player.videoPlayer));
        player.videoPlayer.bottomContainer.getChildAt(0).performClick();
        assertEquals(MEDIA + "1002.mp4", url(player.videoPlayer));

        playFor(player.videoPlayer, 75);
        // Pausing saves progress: session 1, item 2, and a time from the 75 seconds played, with
        // slack up to 80 for clock steps.
        controller.pause();
        LocalRecord record = LocalRecord.find("10");
        assertEquals(1, record.getSession());
        assertEquals(2, record.getItem());
        assertEquals("新建文档", record.getItemTitle());
        assertTrue("" + record.getCurrTime(), record.getCurrTime() >= 75 && record.getCurrTime() < 80);
    }

    @Test
    public void previousOverAnEmptyChapterKeepsTheLesson() throws Exception {
        // Empties the first chapter of course 10 and returns a Runnable that undoes it, run in
        // finally.
        Runnable restore = app.activity.NoRatingActivityTest.emptyFirstChapter("10");
        try {
            LessonPlayerActivity player = open("10").get();
            clickText(player.getWindow().getDecorView(), "目录");
            clickText(player.getWindow().getDecorView(), "2.1 选框工具");
            player.videoPlayer.bottomContainer.getChildAt(0).performClick();
            // With chapter one empty there is nothing before 2.1, so "previous" leaves 1003
            // playing.
            assertEquals(MEDIA + "1003.mp4", url(player.videoPlayer));
        } finally {
            restore.run();
        }
    }

    @Test
    public void savedRecordResumesItsLessonAtItsPosition() {
        // An MQManager is built on the application before LocalRecord is used, since no activity
        // exists yet at this point.
        new MQManager(RuntimeEnvironment.getApplication());
        LocalRecord record = new LocalRecord();
        record.setId("10");
        record.setSession(2);
        record.setItem(1);
        record.setCurrTime(30);
        LocalRecord.save(record);
        LessonPlayerActivity player = open("10").get();
        assertEquals(MEDIA + "1003.mp4", url(player.videoPlayer));
        // Session 2, item 1 resolves to 1003, and the saved 30 seconds becomes a pending seek of
        // 30000 ms.
        assertEquals(30000, player.videoPlayer.seekToInAdvance);
        assertEquals("1003", player.getCurrentItemId());
    }

    @Test
    public void detailTabShowsContentCountsRecommendsAndCollectsAndShares() {
        LessonPlayerActivity player = open("10").get();
        View root = player.getWindow().getDecorView();
        Course course = player.lessonDetail;
        assertTrue(idleUntil(() -> findText(root, "PS零基础入门") != null));
        assertTrue(idleUntil(() -> findText(root, course.getHits() + "人已学习") != null));
        WebView web = root.findViewById(com.valsanor.psedu.R.id.wv_resource_detail);
        // The course content is rendered in the WebView, so it is checked in the loaded HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(course.getContent()));
        assertTrue(idleUntil(() -> findText(root, course.getRecommends().get(0).getShortTitle()) != null));

        login(player);
        root.findViewById(com.valsanor.gtedu.R.id.iv_pay_collect).performClick();
        // Collecting updates the same Course object the player holds, so the flag is read from it
        // directly.
        assertTrue(idleUntil(() -> course.isCollected()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("收藏成功"));
        clickText(root, "分享");
        assertTrue(idleUntil(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void lessonWithoutVideoIsReportedAndNotPlayed() {
        LessonPlayerActivity player = open("13").get();
        player.lessonDetail = ApiResponse.parse(new MQManager(player), "{\"code\":1,\"message\":\"\",\"data\":{\"id\":\"13\","
                + "\"sessions\":[{\"name\":\"一\",\"items\":[{\"id\":\"1\",\"name\":\"无视频\",\"video_url\":\"\"}]}]}}").parseData(Course.class);
        // play takes a session and an item, both counted from 1. With an empty video_url it only
        // toasts the unlock message, and the video opened earlier (1301) stays.
        player.play(1, 1);
        assertEquals("本节课需要解锁后才可以继续观看！", ShadowToast.getTextOfLatestToast());
        assertEquals(MEDIA + "1301.mp4", url(player.videoPlayer));
    }

    @Test
    public void vipUserTappingAnEpisodeOfALockedCourseWithAdsOnPlaysIt() throws Exception {
        LessonPlayerActivity player = open("13").get();
        // A forced reload makes sure the config marks ads as shown, which is the case this test
        // needs.
        Response config = await(done -> AltServiceFactory.create(new MQManager(player)).appSettings().reload(true, done::accept));
        assertTrue(config.getData(AppConfig.class).isShowAd());
        CoinsTest.login(0, 5_000_000_000L);
        player.lessonDetail = ApiResponse.parse(new MQManager(player), "{\"code\":1,\"message\":\"\",\"data\":{\"id\":\"13\",\"is_need_buy\":true,"
                + "\"sessions\":[{\"name\":\"一\",\"items\":[{\"id\":\"1\",\"name\":\"会员课\",\"video_url\":\"" + MEDIA + "vip.mp4\"}]}]}}").parseData(Course.class);
        // The outline is rebuilt from the replaced lessonDetail so that its "1.1" row can be
        // tapped.
        player.refreshLessonList();
        clickText(player.getWindow().getDecorView(), "目录");
        clickText(player.getWindow().getDecorView(), "1.1 会员课");
        assertEquals(MEDIA + "vip.mp4", url(player.videoPlayer));
    }

    @Test
    public void chargedCourseFromPsTabLocksItsLessonsUntilUnlockedWithEarnedCoins() throws Exception {
        HomeActivity home = HomeActivityTest.startHome();
        HomeActivityTest.tab(home, "PS教程");
        clickText(home.getWindow().getDecorView(), "PS进阶");
        clickText(home.getWindow().getDecorView(), "通道抠图进阶");
        // The player is opened with the intent the PS tab produced, the same path a user takes.
        LessonPlayerActivity player = open(shadowOf(home).getNextStartedActivity()).get();
        View root = player.getWindow().getDecorView();
        assertTrue(player.lessonDetail.isLocked());
        // On a locked course, stepping to the next lesson is refused with the unlock toast.
        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        assertEquals("本节课需要解锁后才可以继续观看！", ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> findText(root, "20 资源币解锁课程") != null));
        login(player);
        boolean[] signed = {false};
        // The sign-in task pays out coins, but not the resource coins the unlock needs, so the
        // unlock below still reports it is 20 short.
        AltServiceFactory.create(new MQManager(player)).taskService().completeTask("sign_in", r -> signed[0] = r.isSuccess());
        assertTrue(idleUntil(() -> signed[0]));

        clickText(root, "解锁课程");
        assertEquals("确定要消耗20资源币解锁课程吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "资源币不足，还差20个资源币".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(player.lessonDetail.isLocked());

        // the 金币 earned are exchanged for the 资源币 the course costs
        boolean[] exchanged = {false};
        AltServiceFactory.create(new MQManager(player)).coinService().updateStatus("score_20", r -> exchanged[0] = r.isSuccess());
        assertTrue(idleUntil(() -> exchanged[0]));
        clickText(root, "解锁课程");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful unlock clears isLocked on the held course and removes both unlock labels.
        assertTrue(idleUntil(() -> !player.lessonDetail.isLocked()));
        assertEquals("解锁成功，消耗20个资源币", ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> findText(root, "20 资源币解锁课程") == null && findText(root, "解锁课程") == null));
        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        // Once unlocked, next plays lesson 1202 instead of showing the toast.
        assertEquals(MEDIA + "1202.mp4", url(player.videoPlayer));
    }
}
