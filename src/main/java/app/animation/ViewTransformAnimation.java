package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Shows a view's transform by attaching an Animation that lasts zero time and keeps its result,
 * and whose applyTransformation applies stored alpha, rotation, scale and translation. getOrCreate
 * keeps one instance per view in a weak map. setTranslationY first records the current on-screen
 * bounds, then stores the new value, then invalidates the union of the old and new bounds in the
 * parent, so both the old and the new area are redrawn.
 */
public final class ViewTransformAnimation extends Animation {
   /**
    * Weak keys let a view be garbage-collected while it still has a cached animation.
    */
   private static final WeakHashMap<View, ViewTransformAnimation> instances = new WeakHashMap();
   private final Camera camera = new Camera();
   private final RectF bounds = new RectF();
   private final RectF tempBounds = new RectF();
   private final Matrix matrix = new Matrix();
   /**
    * Held weakly; every method that reads it does nothing once the view is gone.
    */
   private final WeakReference<View> targetView;
   private float alpha = 1.0F;
   private float translationX;
   private float translationY;
   private float scaleX = 1.0F;
   private float scaleY = 1.0F;
   /**
    * While false, the pivot is the center of the view, computed from its current size.
    */
   private boolean pivotSet;
   private float pivotX;
   private float pivotY;
   private float rotationX;
   private float rotationY;
   private float rotationZ;

   static {
      // The parsed SDK version is not used.
      Integer.valueOf(Build.VERSION.SDK).intValue();
   }

   private ViewTransformAnimation(View view) {
      // With zero duration and fill-after, the transformation stays applied after the animation
      // starts.
      this.setDuration(0L);
      this.setFillAfter(true);
      // Attaching itself is what getOrCreate checks later to tell whether this instance is still
      // the view's animation.
      view.setAnimation(this);
      this.targetView = new WeakReference(view);
   }

   /**
    * Maps the view's local rectangle through the current transform, then offsets it into parent
    * coordinates. Swapping the edges keeps left at most right and top at most bottom when a
    * negative scale or a rotation flips the mapped rectangle.
    */
   private void computeBounds(RectF rect, View view) {
      rect.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
      this.matrix.reset();
      this.applyTransform(this.matrix, view);
      this.matrix.mapRect(rect);
      rect.offset(view.getLeft(), view.getTop());
      if (rect.right < rect.left) {
         float right = rect.right;
         rect.right = rect.left;
         rect.left = right;
      }

      if (rect.bottom < rect.top) {
         float bottom = rect.bottom;
         rect.bottom = rect.top;
         rect.top = bottom;
      }

   }

   private void invalidateBounds() {
      View view = this.targetView.get();
      if (view != null && view.getParent() != null) {
         RectF dirty = this.tempBounds;
         this.computeBounds(dirty, view);
         // The union covers both where the view was, stored in bounds, and where it now is.
         dirty.union(this.bounds);
         ((View)view.getParent()).invalidate((int)Math.floor(dirty.left), (int)Math.floor(dirty.top), (int)Math.ceil(dirty.right), (int)Math.ceil(dirty.bottom));
      }
   }

   /**
    * Called before a value changes, so bounds holds the area the view covered under the old
    * transform.
    */
   private void updateBounds() {
      View view = this.targetView.get();
      if (view != null) {
         this.computeBounds(this.bounds, view);
      }

   }

   /**
    * Builds the matrix in three steps: rotation about the pivot, then scale, then translation. The
    * scale is followed by a shift that keeps the pivot still. For example, with width 100, pivot
    * 50 and scaleX 2, the shift is -(50/100)*(200-100) = -50, so the point at 50 scales to 100 and
    * moves back to 50.
    */
   private void applyTransform(Matrix out, View view) {
      float width = view.getWidth();
      float height = view.getHeight();
      float px;
      if (this.pivotSet) {
         px = this.pivotX;
      } else {
         px = width / 2.0F;
      }

      float py;
      if (this.pivotSet) {
         py = this.pivotY;
      } else {
         py = height / 2.0F;
      }

      float rx = this.rotationX;
      float ry = this.rotationY;
      float rz = this.rotationZ;
      if (rx != 0.0F || ry != 0.0F || rz != 0.0F) {
         Camera camera = this.camera;
         camera.save();
         camera.rotateX(rx);
         camera.rotateY(ry);
         camera.rotateZ(-rz);
         camera.getMatrix(out);
         camera.restore();
         // Moving the pivot to the origin before the camera rotation and back after it makes the
         // rotation turn about the pivot.
         out.preTranslate(-px, -py);
         out.postTranslate(px, py);
      }

      float sx = this.scaleX;
      float sy = this.scaleY;
      if (sx != 1.0F || sy != 1.0F) {
         out.postScale(sx, sy);
         out.postTranslate(-(px / width) * (sx * width - width), -(py / height) * (sy * height - height));
      }

      out.postTranslate(this.translationX, this.translationY);
   }

   public static ViewTransformAnimation getOrCreate(View view) {
      ViewTransformAnimation animation = instances.get(view);
      // A new instance is also made when the cached one is no longer the view's animation, for
      // example after another animation replaced it.
      if (animation == null || animation != view.getAnimation()) {
         animation = new ViewTransformAnimation(view);
         instances.put(view, animation);
      }

      return animation;
   }

   @Override
   protected void applyTransformation(float interpolatedTime, Transformation transformation) {
      View view = this.targetView.get();
      if (view != null) {
         transformation.setAlpha(this.alpha);
         this.applyTransform(transformation.getMatrix(), view);
      }

   }

   public void setTranslationY(float translationY) {
      // An unchanged value causes no redraw. The old bounds must be recorded before the field is
      // assigned, and the invalidation must come after it.
      if (this.translationY != translationY) {
         this.updateBounds();
         this.translationY = translationY;
         this.invalidateBounds();
      }

   }
}
