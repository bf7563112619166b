/*
 * Parses canned reply envelopes with ApiResponse.parse and checks three things. parseData and
 * parseList turn the data member into nested models or lists. A failing code leaves isSuccess
 * false, and blank data maps to no model. The auth store saves, restores and clears a parsed
 * UserAuth. Every call builds a fresh MQManager on the Robolectric application, so the session
 * test proves state outlives separate store instances rather than living in one object.
 */
package app.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.privacy.api.v8.AuthStoreApi;
import app.request.alt.AltServiceFactory;
import m.query.main.MQManager;

/** The reply envelope into models, and the saved session. */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {
    /**
     * A success envelope with both userinfo and authinfo; expires is large enough that isExpired
     * reports false, and expires_in of 7200 is checked again after the round trip through the
     * store.
     */
    static final String AUTH = "{\"code\":1,\"message\":\"登录成功\",\"data\":{\"userinfo\":{\"uid\":\"7\",\"user_nickname\":\"小明\",\"coin\":5},"
            + "\"authinfo\":{\"access_token\":\"t0k\",\"expires\":2000000000,\"expires_in\":7200}}}";

    static MQManager manager() {
        return new MQManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void envelopeTurnsIntoNestedModelsAndLists() {
        UserAuth auth = ApiResponse.parse(manager(), AUTH).parseData(UserAuth.class);
        assertEquals("小明", auth.getUser().getNickname());
        assertEquals(5, auth.getUser().getCoin());
        assertEquals("t0k", auth.getAuthInfo().getAccessToken());
        assertFalse(auth.isExpired());

        // The second post carries nothing but an id, so parseList must still build it with its
        // other members absent; the first, with post_type 3 and a charged extend, is expected to
        // report isResource.
        String list = "{\"code\":1,\"message\":\"ok\",\"data\":[{\"post\":{\"id\":\"3\",\"post_title\":\"抠图\",\"post_type\":3,"
                + "\"author\":{\"user_nickname\":\"老师\"},\"extend\":{\"coin\":10,\"is_charge\":1}}},{\"post\":{\"id\":\"4\"}}]}";
        List<PostItem> items = ApiResponse.parse(manager(), list).parseList(PostItem.class);
        assertEquals(2, items.size());
        Post post = items.get(0).getPost();
        assertEquals("抠图", post.getTitle());
        assertTrue(post.isResource());
        assertEquals("老师", post.getAuthor().getNickname());
        assertEquals(10, post.getExtend().getCoin());
        assertEquals("4", items.get(1).getPost().getPostId());
    }

    @Test
    public void failureEnvelopeIsNoSuccessAndBlankDataGivesNoModel() {
        // Code 0 with an empty string as data: parseData answers null instead of throwing, which
        // is how a failed call with no model shows up to callers.
        ApiResponse response = ApiResponse.parse(manager(), "{\"code\":0,\"data\":\"\",\"message\":\"登录已过期，请重新登录\"}");
        assertFalse(response.isSuccess());
        assertEquals("登录已过期，请重新登录", response.getMessage());
        assertNull(response.parseData(UserAuth.class));
    }

    @Test
    public void sessionIsSavedRestoredAndCleared() {
        UserAuth auth = ApiResponse.parse(manager(), AUTH).parseData(UserAuth.class);
        // Each step goes through a new factory and store, so what is read back must come from
        // persisted storage, not from fields of one object.
        AltServiceFactory.create(manager()).authStore().saveAuthResult(auth);
        // the open date is kept per signed-in user
        AltServiceFactory.create(manager()).authStore().setOpenAppDate("2026-12-15");

        AuthStoreApi store = AltServiceFactory.create(manager()).authStore();
        UserAuth restored = store.getAuthResult();
        assertEquals("7", restored.getUser().getUid());
        assertEquals("小明", restored.getUser().getNickname());
        assertEquals("t0k", restored.getAuthInfo().getAccessToken());
        assertEquals(7200, restored.getAuthInfo().getExpiresIn());
        assertEquals("2026-12-15", store.getOpenAppDate());

        // Clearing the session also empties the open date, in line with it being stored per user.
        store.clearAuthResult();
        assertNull(store.getAuthResult());
        assertEquals("", store.getOpenAppDate());
    }
}
