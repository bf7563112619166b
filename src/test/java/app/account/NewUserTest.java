/*
 * Drives one new user through the v8 services end to end against the backend on port 8090:
 * registration and login, server-side favourites, the daily sign-in task, and unlocking a locked
 * course with 资源币. Every step goes through await, so the calls run strictly in order. Each later
 * assertion depends on the state the earlier steps left, such as the coins earned by signing in.
 */
package app.account;

import static app.TestSupport.await;
import static app.TestSupport.newPhone;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.Course;
import app.model.Post;
import app.model.PostItem;
import app.model.User;
import app.model.UserAuth;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import m.query.main.MQManager;

/** A new user's first steps through the v8 services against the backend. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest {

    /**
     * The backend must be up before any service call, and starting it once per class serves every
     * test in it.
     */
    @BeforeClass
    public static void backend() {
        server.Backend.start(8090);
    }

    @Test
    public void registerLoginFavouriteSignInAndUnlockACourse() throws Exception {
        // The factory wraps the Robolectric application context, so no screen is needed.
        AltServiceFactory app = AltServiceFactory.create(new MQManager(RuntimeEnvironment.getApplication()));
        String phone = newPhone();

        Response r = await(done -> app.accountService().register(phone, "abc123456", "", "新人", done::accept));
        assertEquals("注册成功", r.getMessage());
        // A wrong password on the new number must be refused before the right one is tried.
        r = await(done -> app.accountService().loginByPassword(phone, "wrong-pass", done::accept));
        assertEquals("账号或密码错误", r.getMessage());
        r = await(done -> app.accountService().loginByPassword(phone, "abc123456", done::accept));
        UserAuth auth = r.getData(UserAuth.class);
        // A new account starts with no coins, which the sign-in and exchange steps below count up
        // from.
        assertEquals(0, auth.getUser().getCoin());

        // favourites go to the server once the config says the app is not in review
        await(done -> app.appSettings().reload(true, done::accept));
        Post post = ((Response) await(done -> app.articleService().loadPost("1", false, done::accept))).getData(Post.class);
        // Post 1 is not yet a favourite, so the single collect call is what makes the list hold
        // exactly one item.
        assertFalse(post.isCollected());
        assertEquals("收藏成功", ((Response) await(done -> app.collectService().collect(post, done::accept))).getMessage());
        List<PostItem> favourites = ((Response) await(done -> app.collectService().loadFavorites(1, 10, done::accept))).getData(List.class);
        assertEquals(1, favourites.size());
        assertEquals("1", favourites.get(0).getPost().getPostId());

        // the sign-in task pays coins once a day
        assertEquals("每日签到完成，获得5金币", ((Response) await(done -> app.taskService().completeTask("sign_in", done::accept))).getMessage());
        // A second sign-in on the same day is refused, so the balance stays at the 5 coins of the
        // first.
        assertEquals("今天已完成该任务，明天再来吧", ((Response) await(done -> app.taskService().completeTask("sign_in", done::accept))).getMessage());
        User user = ((Response) await(done -> app.accountService().refreshAccount(done::accept))).getData(User.class);
        assertEquals(5, user.getCoin());

        // a locked course is unlocked with 资源币 (score), exchanged for the coins earned
        Course course = ((Response) await(done -> app.courseService().loadCourse("12", false, done::accept))).getData(Course.class);
        assertTrue(course.isLocked());
        // With a score of zero the unlock is refused, and the message names the shortfall of 20.
        assertEquals("资源币不足，还差20个资源币", ((Response) await(done -> app.coinService().removeItem("12", done::accept))).getMessage());
        // The exchange lets the unlock succeed. The refresh afterwards shows both score and coin
        // at 0, so the exchange used up the 5 coins and the unlock spent the 20 资源币 it gave: 0 +
        // 20 − 20 = 0.
        assertTrue(((Response) await(done -> app.coinService().updateStatus("score_20", done::accept))).isSuccess());
        assertEquals("解锁成功，消耗20个资源币", ((Response) await(done -> app.coinService().removeItem("12", done::accept))).getMessage());
        // Reloading the course shows the unlock was stored on the server, not only reported.
        course = ((Response) await(done -> app.courseService().loadCourse("12", false, done::accept))).getData(Course.class);
        assertFalse(course.isLocked());
        user = ((Response) await(done -> app.accountService().refreshAccount(done::accept))).getData(User.class);
        assertEquals(0, user.getScore());
        assertEquals(0, user.getCoin());
    }
}
