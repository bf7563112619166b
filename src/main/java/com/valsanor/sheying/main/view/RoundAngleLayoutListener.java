/*
 * Global layout listener that waits for an AngleImageView to be laid out, then hands its colour
 * and corner radii to a RoundAngleBitmapTask run through the view's MQManager thread utility.
 */
package com.valsanor.sheying.main.view;

import android.view.ViewTreeObserver;

class RoundAngleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AngleImageView view;
    final int color;
    final int topLeft;
    final int topRight;
    final int bottomRight;
    final int bottomLeft;

    RoundAngleLayoutListener(AngleImageView view, int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.view = view;
        this.color = color;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    public void onGlobalLayout() {
        // Removed at once, so the bitmap is built only for the first layout, when the view's
        // measured size is known.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        view.manager.util().thread().run(new RoundAngleBitmapTask(RoundAngleLayoutListener.this));
    }
}
