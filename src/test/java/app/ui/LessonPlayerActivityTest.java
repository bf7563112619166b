package app.ui;

import static app.TestSupport.clickText;
import static app.TestSupport.findText;
import static app.TestSupport.idleUntil;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiEndpoints;
import db.LocalRecord;

@RunWith(RobolectricTestRunner.class)
public class LessonPlayerActivityTest {

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    /** The player opened on a course, once the course has loaded. */
    static LessonPlayerActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonPlayerActivity.class).putExtra("KEY_LESSON_ID", id);
        LessonPlayerActivity player = Robolectric.buildActivity(LessonPlayerActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> player.lessonDetail != null && findText(player.getWindow().getDecorView(), "共" + player.lessonDetail.countLessons() + "节课") != null));
        return player;
    }

    static String url(LessonPlayerActivity player) {
        return (String) player.videoPlayer.jzDataSource.getCurrentUrl();
    }

    @Test
    public void freeCourseSetsUpFirstLessonAndPlaysOutlineNextAndPrevious() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
        LessonPlayerActivity player = open("10");
        View root = player.getWindow().getDecorView();
        assertEquals(ApiEndpoints.HOST + "/media/1001.mp4", url(player));
        assertNotNull(findText(root, "PS零基础入门"));
        assertNotNull(findText(root, "共4节课"));

        clickText(root, "目录");
        clickText(root, "1.2 新建文档");
        assertEquals(ApiEndpoints.HOST + "/media/1002.mp4", url(player));
        assertEquals("1002", player.getCurrentItemId());
        player.videoPlayer.mediaInterface.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 100, 100);
        for (int i = 0; i < 20; i++) { idleUntil(() -> false == true || player.videoPlayer.state == 5); System.err.println("ST " + player.videoPlayer.state + " " + player.videoPlayer.getCurrentPositionWhenPlaying()); if (player.videoPlayer.state == 5) break; }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(75));
        System.err.println("ST2 " + player.videoPlayer.state + " " + player.videoPlayer.getCurrentPositionWhenPlaying());

        player.videoPlayer.bottomContainer.getChildAt(1).performClick();
        assertEquals(ApiEndpoints.HOST + "/media/1003.mp4", url(player));
        player.videoPlayer.bottomContainer.getChildAt(0).performClick();
        assertEquals(ApiEndpoints.HOST + "/media/1002.mp4", url(player));
    }
}
