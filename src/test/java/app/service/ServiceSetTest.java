/*
 * Drives the older app.service classes against a local backend started once on port 8090.
 * TestSupport.await turns each callback into a blocking result, and data() unwraps the ApiResult
 * it received. The first test covers category children, remote favourites after a sign-up and a
 * locked course. The second clears the cached privacy config so favourites are kept on the device.
 * The third covers the open date, the customer-service clipboard and toast, and the stub service.
 */
package app.service;

import static app.TestSupport.await;
import static app.TestSupport.signUp7;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.base.ServiceFactory;
import app.model.Category;
import app.model.Course;
import app.model.PostItem;
import app.result.ApiResult;
import m.query.main.MQManager;

/** The older app.service set, called as public code. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSetTest {
    MQManager $;

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    /**
     * A new MQManager per test on the Robolectric application, so no screen or service state
     * carries across tests.
     */
    @Before
    public void manager() {
        $ = new MQManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Fails with the server's own message when the call did not succeed, so a broken call shows
     * why; otherwise converts the payload, and with List.class the element type rests only on the
     * caller's cast.
     */
    static <T> T data(ApiResult result, Class<T> type) {
        assertTrue(result.getErrorMessage(), result.isOk());
        return result.toObject(type);
    }

    @Test
    public void contentServicesAnswerThroughTheirCallbacks() {
        List<Category> children = data(await(done -> new ArticleService($).onSelect(27, done::accept)), List.class);
        assertEquals(3, children.size());
        assertEquals("PS入门", children.get(0).getName());

        // Sign up and force a config reload before the favourite calls, which then run as the
        // signed-in account.
        signUp7($);
        await(done -> ServiceFactory.create($).appSettings().reload(true, done::accept));
        CollectionService collections = new CollectionService($);
        assertEquals("收藏成功", ((ApiResult) await(done -> collections.addCollectionRemote("2", done::accept))).getErrorMessage());
        List<PostItem> favourites = data(await(done -> collections.onPageLoaded(1, 10, done::accept)), List.class);
        assertEquals("2", favourites.get(0).getPost().getPostId());
        assertEquals("已取消收藏", ((ApiResult) await(done -> collections.removeCollection("2", done::accept))).getErrorMessage());

        Course course = data(await(done -> new LessonService($).onToggle("11", false, done::accept)), Course.class);
        assertTrue(course.isLocked());
        assertEquals(30, course.getPrice());
    }

    @Test
    public void collectionsKeptOnTheDeviceAreListedWhileTheConfigIsMissing() throws Exception {
        // Reflection sets the v7 PrivacyManager's static cachedConfig to null, as if the config
        // never loaded; the collected post is then listed back as db.Favorite rows from the device
        // instead of server PostItems.
        java.lang.reflect.Field config = app.privacy.v7.PrivacyManager.class.getDeclaredField("cachedConfig");
        config.setAccessible(true);
        config.set(null, null);
        CollectionService collections = new CollectionService($);
        app.model.Post post = app.model.ApiResponse.parse($, "{\"code\":1,\"message\":\"\",\"data\":{\"id\":\"2\"}}").parseData(app.model.Post.class);
        assertEquals("收藏成功，是时候学习心的技术了~", ((ApiResult) await(done -> collections.onArticle(post, done::accept))).getErrorMessage());
        List<db.Favorite> favourites = data(await(done -> collections.onPageLoaded(1, 10, done::accept)), List.class);
        assertEquals("2", favourites.get(0).getId());
    }

    @Test
    public void deviceServicesReportCopyAndSwitch() {
        // onCancel records today as the open date, compared in the same yyyy-MM-dd form the store
        // returns.
        new TrackingService($).onCancel();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ServiceFactory.create($).authStore().getOpenAppDate());

        await(done -> ServiceFactory.create($).appSettings().reload(true, done::accept));
        // With no messaging app installed on the Robolectric device, the contact service still
        // copies the id to the clipboard and shows a toast saying the app is missing.
        new ContactService($).onStop();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gtedu_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您没有安装微信"));

        assertTrue(new StubService($).isEnabled());
    }
}
