/*
 * Checks that getOrCreate returns one ViewTransformAnimation per view, that a Y translation shows
 * up in the produced transformation matrix, and that clearing the view's animation makes the next
 * call create a new one.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformAnimationTest {

    @Test
    public void keepsOneAnimationPerViewAndAppliesTheTranslation() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewTransformAnimation animation = ViewTransformAnimation.getOrCreate(view);
        assertSame(animation, ViewTransformAnimation.getOrCreate(view));

        animation.setTranslationY(30f);
        Transformation transformation = new Transformation();
        animation.getTransformation(0L, transformation);
        float[] values = new float[9];
        // Index 5 of Android's 3x3 matrix values is the Y translation, so it must read 30.
        transformation.getMatrix().getValues(values);
        assertEquals(30f, values[5], 0.001f);

        view.clearAnimation();
        assertNotSame(animation, ViewTransformAnimation.getOrCreate(view));
    }
}
