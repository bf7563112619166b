/*
 * Helpers the Robolectric tests share for driving screens and services against the local HTTP
 * backend. Replies and UI updates arrive as tasks on the main looper, so every wait goes through
 * idleUntil, which alternates draining that looper with short sleeps; toast, shown, clickText and
 * await are all built on it. findText is the view search behind clickText and shown. next turns
 * the latest intent a screen started into a live activity. giveScore and the sign-up helpers
 * prepare accounts on the backend before a test drives the screens.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: wait on the main looper for HTTP replies, find shown views by their text.
 */
public class TestSupport {

    /** Idles the main looper until the condition holds, for at most about 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // At most 200 rounds with a 50 ms sleep between them gives the limit of about 10 s. The
        // condition is checked right after each idle, so a reply that is already queued is seen
        // without any sleep.
        for (int i = 0; i < 200; i++) {
            // Idling runs every task queued on the main looper, where posted callbacks and UI
            // updates land; without it a condition that waits on them never turns true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives background threads time to finish their work and post the next
                // result.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure rather than retrying.
                return false;
            }
        }
        return false;
    }

    /** Waits for a shown text under root, then clicks its nearest clickable view. */
    public static void clickText(View root, String text) {
        // Waiting first lets text that only appears after a reply be clicked; on timeout the test
        // fails with the missing text.
        if (!idleUntil(() -> findText(root, text) != null)) {
            throw new AssertionError("not shown: " + text);
        }
        View view = findText(root, text);
        // The matched text is often a label inside a clickable row, so the walk climbs to the
        // first ancestor with a click listener. If none has one, the walk reaches the view root
        // and the cast fails.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // One idle lets the work the click posts run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds 资源币 to the backend account with this uid (a test's own grant: no task gives that many). */
    public static void giveScore(String uid, int score) throws Exception {
        Object backend = server.Backend.start(8090);
        // The accounts map is private to the object Backend.start returns for port 8090, so it is
        // read by reflection.
        java.lang.reflect.Field accounts = backend.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        for (Object account : ((java.util.Map<?, ?>) accounts.get(backend)).values()) {
            java.lang.reflect.Field id = account.getClass().getDeclaredField("uid");
            java.lang.reflect.Field field = account.getClass().getDeclaredField("score");
            id.setAccessible(true);
            field.setAccessible(true);
            // Every account whose uid field equals the given uid gets the amount added. An unknown
            // uid changes nothing and raises no error.
            if (uid.equals(id.get(account))) field.setInt(account, field.getInt(account) + score);
        }
    }

    /** The first shown TextView under root whose text equals text, or null. */
    public static TextView findText(View root, String text) {
        // Hidden views and their whole subtrees are skipped, so text on a hidden page or panel
        // never matches.
        if (root == null || !root.isShown()) {
            return null;
        }
        // Only an exact match of the whole text counts. The search is depth-first in child order,
        // so the earliest match in that order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds and shows the screen from's last started intent names. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent from the screen's queue, so each started
        // intent can be turned into an activity only once; setup runs the new activity through
        // create, start and resume.
        return org.robolectric.Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the text directly, without key events, on the view with this id, which must be a
     * TextView.
     */
    public static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static boolean toast(String text) {
        // True if a toast with exactly this text appears in Robolectric's record of shown toasts
        // within the wait.
        return idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(text));
    }

    public static boolean shown(android.app.Activity a, String text) {
        // True once a shown view under the window's decor view carries exactly this text.
        return idleUntil(() -> findText(a.getWindow().getDecorView(), text) != null);
    }

    /** Runs a service call and waits for its callback's first reply, e.g. await(done -> service.x(..., done::accept)). */
    @SuppressWarnings("unchecked")
    public static <T> T await(java.util.function.Consumer<java.util.function.Consumer<T>> call) {
        Object[] reply = {null};
        // Only the first non-null reply is kept, so a callback that fires twice cannot replace it.
        // A callback that only ever passes null counts as no reply.
        call.accept(r -> { if (reply[0] == null) reply[0] = r; });
        if (!idleUntil(() -> reply[0] != null)) throw new AssertionError("no reply");
        // The cast is unchecked; a reply of another type fails only where the caller uses it.
        return (T) reply[0];
    }

    /** A mobile number no other account has. */
    public static String newPhone() {
        // The number has eleven digits: 18, then the microsecond clock modulo 10^9, padded with
        // zeros to nine digits. For example, a reading of 1234567890123 µs gives 567890123 and the
        // number 18567890123.
        return "18" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
    }

    /** Registers and signs in a fresh user through the v8 account service; returns the saved session. */
    public static app.model.UserAuth signUp8(m.query.main.MQManager $) {
        String phone = newPhone();
        app.contract.v8.AccountService account = app.request.alt.AltServiceFactory.create($).accountService();
        // The v8 register call takes an empty third argument before the nickname, where the v7
        // call repeats the password. The login after it is what leaves a session for getSession.
        app.response.v8.Response r = await(done -> account.register(phone, "abc123456", "", "新人", done::accept));
        if (!r.isSuccess()) throw new AssertionError(r.getMessage());
        r = await(done -> account.loginByPassword(phone, "abc123456", done::accept));
        if (!r.isSuccess()) throw new AssertionError(r.getMessage());
        return account.getSession();
    }

    /** The same through the v7 account service. */
    public static app.model.UserAuth signUp7(m.query.main.MQManager $) {
        String phone = newPhone();
        app.contract.v7.LoginPresenter account = app.base.ServiceFactory.create($).accountService();
        app.response.v7.ApiResponse r = await(done -> account.register(phone, "abc123456", "abc123456", "新人", done::accept));
        if (!r.isSuccess()) throw new AssertionError(r.getMessage());
        r = await(done -> account.login(phone, "abc123456", done::accept));
        if (!r.isSuccess()) throw new AssertionError(r.getMessage());
        // The auth result is the one the v7 presenter kept from the login just done.
        return account.getAuthResult();
    }
}
