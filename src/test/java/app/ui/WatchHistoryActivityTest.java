/*
 * Checks the watch-history page against a backend on port 8090. With no records it must show a
 * placeholder. With one saved local record it must list the course title and the lesson with its
 * position, and a click on that row must reopen LessonPlayerActivity at that lesson and time.
 * watched() writes the record through LocalRecord before the page is set up, so the page has to
 * read stored records when it is created.
 */
package app.ui;

import static app.TestSupport.idleUntil;
import static app.TestSupport.clickText;
import static app.TestSupport.findText;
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

import db.LocalRecord;
import m.query.main.MQManager;

@RunWith(RobolectricTestRunner.class)
public class WatchHistoryActivityTest {

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    /** The record a player keeps after lesson 1.2 of course 10 was watched to 75 s. */
    static void watched() {
        // An MQManager is created on the application before saving and then discarded, so only the
        // effects of constructing it matter here.
        new MQManager(RuntimeEnvironment.getApplication());
        LocalRecord record = new LocalRecord();
        record.setId("10");
        record.setSession(1);
        record.setItem(2);
        record.setItemTitle("新建文档");
        // 75 s is shown on the page as 01:15 and reaches the player as 75000 ms, as the second
        // test checks.
        record.setCurrTime(75);
        LocalRecord.save(record);
        // saveTitle runs after save and stores the course title that the page lists above the
        // lesson row.
        record.saveTitle("PS零基础入门");
    }

    @Test
    public void emptyHistoryShowsPlaceholder() {
        WatchHistoryActivity history = Robolectric.setupActivity(WatchHistoryActivity.class);
        // The placeholder can appear only after asynchronous loading, hence idleUntil rather than
        // a single lookup.
        assertTrue(idleUntil(() -> findText(history.getWindow().getDecorView(), "暂无观看记录") != null));
    }

    @Test
    public void recordIsListedWithPositionAndRowReopensLessonThere() {
        watched();
        WatchHistoryActivity history = Robolectric.setupActivity(WatchHistoryActivity.class);
        View root = history.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(root, "PS零基础入门") != null));
        // The row text joins session and item as 1.2, then the item title, then the position as
        // mm:ss (75 s gives 01:15).
        clickText(root, "1.2新建文档 观看至01:15");

        // The started intent is replayed into a real LessonPlayerActivity, so the extras the
        // history page sent are what the player acts on.
        Intent started = shadowOf(history).getNextStartedActivity();
        assertEquals(LessonPlayerActivity.class.getName(), started.getComponent().getClassName());
        LessonPlayerActivity player = Robolectric.buildActivity(LessonPlayerActivity.class, started).setup().get();
        // The player loads asynchronously; it must land on item 1002 and hold the saved 75 s as
        // 75000 ms in seekToInAdvance.
        assertTrue(app.TestSupport.idleUntil(() -> "1002".equals(player.getCurrentItemId())));
        assertEquals(75000, player.videoPlayer.seekToInAdvance);
    }
}
