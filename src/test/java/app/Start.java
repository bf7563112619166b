/*
 * Starts the backend on port 8090, launches the chosen activity under Robolectric and idles the
 * main looper about four seconds. It then prints the texts of visible views and saves a rendering
 * of the window as a PNG. The backend must start before the activity, since the first screen loads
 * its data at once.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): starts the backend, runs the launcher given by -Dlauncher (default
 * app.ui.HomeActivity) under Robolectric, waits until the first screen has loaded its data, prints
 * the visible texts and writes a PNG of the screen to target/screen.png.
 * Run it alone: mvn -B test -Dtest=Start [-Dlauncher=app.activity.NoRatingActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Any class name given must be an Activity, or asSubclass throws.
        String launcher = System.getProperty("launcher", "app.ui.HomeActivity");
        System.out.println("launcher: " + launcher);
        server.Backend.start(8090);
        Class<? extends Activity> type = Class.forName(launcher).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // 40 rounds of 100 ms: each runs posted main-thread work, then gives background replies
        // time to arrive.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("visible texts:\n" + texts);
        // The qualifiers give 360 by 640 dp at xhdpi, a 720 by 1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a first draw starts the image cross-fades; the clock is then moved past them
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // The "screen" system property can redirect the output file.
        File png = new File(System.getProperty("screen", "target/screen.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // isShown also checks ancestors, so hidden branches are skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty text is printed, one line per view in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
