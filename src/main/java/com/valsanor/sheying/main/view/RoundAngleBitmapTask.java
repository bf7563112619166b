/*
 * Task, run through the view's thread utility, that turns an AngleImageView's measured size and
 * its listener's colour and radii into a corner bitmap. run builds a BitmapDrawable, or returns
 * null when createAngleImage does. onFinish sets the drawable as the view's image only when one
 * was made, so a null result leaves the image unchanged.
 */
package com.valsanor.sheying.main.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import m.query.utils.ThreadUtils;

class RoundAngleBitmapTask implements ThreadUtils.MQThreadListener {
    final RoundAngleLayoutListener listener;

    RoundAngleBitmapTask(RoundAngleLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(Object result) {
        if (result instanceof BitmapDrawable) {
            listener.view.setImageDrawable((BitmapDrawable) result);
        }
    }

    @Override
    public Object run() {
        AngleImageView view = listener.view;
        // Height is passed before width, matching createAngleImage's parameter order.
        Bitmap angleBitmap =
                view.createAngleImage(view.getMeasuredHeight(),
                        listener.view.getMeasuredWidth(),
                        listener.color,
                        listener.topLeft,
                        listener.topRight,
                        listener.bottomRight,
                        listener.bottomLeft);
        if (angleBitmap != null) {
            return new BitmapDrawable(listener.view.manager.getContext().getResources(), angleBitmap);
        }
        return null;
    }
}
