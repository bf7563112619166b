/*
 * Checks the two service stacks, v8 through AltServiceFactory and v7 through ServiceFactory,
 * against the local backend. It covers token requests without a session, sign-up storing a
 * session, renewal of an expired one, and config and post lists parsed into models. Each test gets
 * a fresh MQManager on the application context, and factories are created from it per call. await
 * blocks on a callback, while the logged-out checks read replies that arrive without running the
 * looper.
 */
package app.base;

import static app.TestSupport.await;
import static app.TestSupport.signUp7;
import static app.TestSupport.signUp8;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.ApiResponse;
import app.model.AppConfig;
import app.model.Post;
import app.model.UserAuth;
import app.request.alt.AltServiceFactory;
import m.query.main.MQManager;

/** Replies, token flow, config and lists through each stack's own factory. */
@RunWith(RobolectricTestRunner.class)
public class TokenFlowTest {
    /**
     * Rebuilt before each test on the application context; a second manager sees the same stored
     * session.
     */
    MQManager $;

    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    @Before
    public void manager() {
        $ = new MQManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loggedOutTokenRequestsAreRefusedWithoutACall() {
        // HTTP replies only arrive when the main looper runs; these answer before it runs, so nothing was sent
        app.response.v8.Response[] v8 = {null};
        AltServiceFactory.create($).collectService().loadFavorites(1, 10, r -> v8[0] = r);
        assertFalse(v8[0].isSuccess());
        assertEquals("您还没有登录账号", v8[0].getMessage());

        app.response.v7.ApiResponse[] v7 = {null};
        ServiceFactory.create($).collectService().loadList(1, 10, r -> v7[0] = r);
        assertFalse(v7[0].isSuccess());
        assertEquals("您还没有登录账号", v7[0].getMessage());
    }

    @Test
    public void v8LoginStoresTheSessionAndTokenRequestsCarryIt() {
        UserAuth auth = signUp8($);
        assertEquals("新人", auth.getUser().getNickname());
        // A brand-new manager still reports logged in, so the session is not held by $ alone.
        assertTrue(AltServiceFactory.create(new MQManager(RuntimeEnvironment.getApplication())).accountService().isLoggedIn());

        app.response.v8.Response list = await(done -> AltServiceFactory.create($).collectService().loadFavorites(1, 10, done::accept));
        assertTrue(list.getMessage(), list.isSuccess());
        // A new user's favourites come back as an empty list.
        assertTrue(((List<?>) list.getData(List.class)).isEmpty());
    }

    @Test
    public void v7LoginStoresTheSessionAndTokenRequestsCarryIt() {
        UserAuth auth = signUp7($);
        assertNotNull(auth.getAuthInfo().getAccessToken());

        app.response.v7.ApiResponse user = await(done -> ServiceFactory.create($).accountService().loadUserInfo(done::accept));
        assertTrue(user.getMessage(), user.isSuccess());
        assertEquals(auth.getUser().getUid(), user.getData(app.model.User.class).getUid());
    }

    @Test
    public void anExpiredSessionIsRenewedBeforeTheRequest() {
        String token = signUp8($).getAuthInfo().getAccessToken();
        // Store a session with the real token but expires set to 1000, which isExpired reports as
        // expired. The next token request must renew it first, keeping the same access token and
        // leaving it unexpired.
        String old = "{\"code\":1,\"message\":\"\",\"data\":{\"userinfo\":{\"uid\":\"1\"},"
                + "\"authinfo\":{\"access_token\":\"" + token + "\",\"expires\":1000,\"expires_in\":7200}}}";
        AltServiceFactory.create($).authStore().saveAuthResult(ApiResponse.parse($, old).parseData(UserAuth.class));
        assertTrue(AltServiceFactory.create($).authStore().getAuthResult().isExpired());

        app.response.v8.Response list = await(done -> AltServiceFactory.create($).collectService().loadFavorites(1, 10, done::accept));
        assertTrue(list.getMessage(), list.isSuccess());
        UserAuth renewed = AltServiceFactory.create($).authStore().getAuthResult();
        assertFalse(renewed.isExpired());
        assertEquals(token, renewed.getAuthInfo().getAccessToken());
    }

    @Test
    public void configAndPostListsArriveAsModelsInBothStacks() {
        app.response.v8.Response config8 = await(done -> AltServiceFactory.create($).appSettings().reload(true, done::accept));
        // The v8 config carries the service account, and v8 posts for category 13 come back tagged
        // 13.
        assertEquals("gtedu_kefu", config8.getData(AppConfig.class).getServiceWechat());
        app.response.v8.Response posts8 = await(done -> AltServiceFactory.create($).articleService().loadPostPage("13", 1, 10, done::accept));
        List<Post> list8 = posts8.getData(List.class);
        assertFalse(list8.isEmpty());
        assertEquals(13, list8.get(0).getCategoryId());

        app.response.v7.ApiResponse config7 = await(done -> ServiceFactory.create($).appSettings().reload(true, done::accept));
        assertFalse(config7.getData(AppConfig.class).isReview());
        app.response.v7.ApiResponse posts7 = await(done -> ServiceFactory.create($).articleService().loadArticlesByType("105", 1, 1, 10, done::accept));
        List<Post> list7 = posts7.getData(List.class);
        assertFalse(list7.isEmpty());
        // Every post in the v7 type query must have type 1.
        for (Post post : list7) assertEquals(1, post.getType());
    }
}
