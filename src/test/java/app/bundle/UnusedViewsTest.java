/*
 * Covers three views no screen places, each built directly. BundleBaseView is read from a bundle
 * written by the WeChat SDK's SendAuth.Resp, AngleImageView paints its corners, and
 * AssistiveTouchImageView keeps its first layout.
 */
package app.bundle;

import static app.TestSupport.idleUntil;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valsanor.psedu.main.widget.assistive.AssistiveTouchImageView;
import com.valsanor.sheying.main.view.AngleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The views no screen places: BundleBaseView, AngleImageView, AssistiveTouchImageView. */
@RunWith(RobolectricTestRunner.class)
public class UnusedViewsTest {

    @Test
    public void bundleBaseViewReadsAWechatReplyBundle() {
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.errCode = -2;
        reply.transaction = "t1";
        reply.openId = "o1";
        Bundle bundle = new Bundle();
        // Writing the reply through the SDK gives the bundle the keys BundleBaseView reads; its
        // fields must echo them, and getType must return 24.
        reply.toBundle(bundle);

        BundleBaseView view = new BundleBaseView(bundle);
        assertEquals(-2, view.errCode);
        assertEquals("t1", view.transaction);
        assertEquals("o1", view.openId);
        assertEquals(24, view.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void angleImageViewPaintsOnlyTheCorners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AngleImageView view = new AngleImageView(activity);
        // Native graphics mode gives real pixels. At 100x60 with the second argument 20, the
        // corner pixel (0,0) is red and the centre (50,30) stays transparent.
        view.initRoundAngle(Color.RED, 20);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 60));
        // The drawable only becomes a bitmap after the view is laid out, hence the wait.
        assertTrue(idleUntil(() -> view.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(100, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 30));
    }

    @Test
    public void assistiveTouchImageViewKeepsItsFirstBounds() {
        AssistiveTouchImageView view = new AssistiveTouchImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        // The second, smaller layout is ignored: width stays 100 and left stays 0.
        view.layout(10, 10, 40, 40);
        assertEquals(100, view.getWidth());
        assertEquals(0, view.getLeft());
    }
}
