/*
 * Checks that both video pages, given a url and a title extra, hand an http url to their player
 * and refuse any other scheme with a toast and by finishing. open builds and fully sets up either
 * page with those extras. assertPlays reads the player back from the page by id. assertRefused
 * reads Robolectric's record of the latest toast.
 */
package app.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import cn.jzvd.Jzvd;

import com.valsanor.psedu.main.widget.MQVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.activity.VideoDetailActivity;

/** The two video pages, v8 VideoPlayActivity and v7 VideoDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * setup() runs create, start and resume, so by the time the page is returned it has already
     * read its extras and either started its player or finished.
     */
    static <T extends Activity> T open(Class<T> page, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("url", url).putExtra("title", "VIP介绍");
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * The page must have passed both the url and the title extra to the player found under
     * playerId, moved it to any state other than Jzvd.STATE_NORMAL, and stayed open.
     */
    static void assertPlays(Activity page, int playerId, String url) {
        MQVideoPlayer player = page.findViewById(playerId);
        assertEquals(url, player.jzDataSource.getCurrentUrl());
        assertEquals("VIP介绍", player.titleTextView.getText().toString());
        assertNotEquals(Jzvd.STATE_NORMAL, player.state);
        assertFalse(page.isFinishing());
    }

    /**
     * Only the latest toast is compared, so a page that showed some other toast after the refusal
     * would fail here even if it had refused.
     */
    static void assertRefused(Activity page) {
        assertEquals("视频链接不正确！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void httpUrlPlaysInBothStacks() {
        String url = "http://127.0.0.1:8090/media/vip.mp4";
        // Each page lays its player out under its own id, hence radioButton for one and
        // replay_text for the other with the same url.
        assertPlays(open(VideoPlayActivity.class, url), com.valsanor.gtedu.R.id.radioButton, url);
        assertPlays(open(VideoDetailActivity.class, url), com.valsanor.gtedu.R.id.replay_text, url);
    }

    @Test
    public void nonHttpUrlIsRefusedInBothStacks() {
        // Two different non-http schemes, file and ftp, one per page; both must give the same
        // toast and finish.
        assertRefused(open(VideoPlayActivity.class, "file:///sdcard/vip.mp4"));
        assertRefused(open(VideoDetailActivity.class, "ftp://127.0.0.1/vip.mp4"));
    }
}
