/*
 * Image view that can cover its corners with a solid colour. init reads angleColor and angleRadius
 * from XML, and initRoundAngle registers a RoundAngleLayoutListener. After layout, that listener
 * has a RoundAngleBitmapTask build a corner bitmap with createAngleImage and set it as the view's
 * image. Below Android O nothing is registered, so the view stays as it was.
 */
package com.valsanor.sheying.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valsanor.sheying.R;

import m.query.main.MQManager;

public class AngleImageView extends AppCompatImageView {
    MQManager manager;

    int angleColor;

    int radius;

    public AngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public AngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.O)
    Bitmap createAngleImage(int h, int w, int color, int ltr, int rtr, int rbr, int lbr) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        if (h <= 0 || w <= 0 || ltr <= 0) return null;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);

        Path p = new Path();
        // Each corner radius is given twice, as x and y, in clockwise order starting from
        // top-left.
        p.addRoundRect(0, 0, w, h, new float[]{ltr, ltr, rtr, rtr, rbr, rbr, lbr, lbr}, Path.Direction.CW);
        canvas.clipOutPath(p);
        canvas.drawRect(new Rect(0, 0, w, h), paint);
        canvas.save();
        return bitmap;
    }


    void init(Context context, AttributeSet attrs) {
        manager = new MQManager(context);
        if (attrs != null) {
            TypedArray a = manager.obtainStyledAttr(attrs, R.styleable.AngleImageView);
            if (a != null) {
                // Without a radius no rounding is set up.
                angleColor = a.getColor(R.styleable.AngleImageView_angleColor, 0);
                radius = a.getDimensionPixelOffset(R.styleable.AngleImageView_angleRadius, 0);
            }
        }

        if (radius > 0) {
            initRoundAngle(angleColor, radius);
        }
    }

    public void initRoundAngle(int color, int radius) {
        this.radius = radius;
        initRoundAngle(color, radius, radius, radius, radius);
    }

    /**
     * Uses the colour last stored in angleColor, whether it came from XML or an earlier call.
     */
    public void initRoundAngle(int ltr, int rtr, int rbr, int lbr) {
        initRoundAngle(angleColor, ltr, rtr, rbr, lbr);
    }

    public void initRoundAngle(int color, int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius) {
        this.angleColor = color;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // Every call adds another listener; each listener removes itself after the first
            // layout it sees.
            getViewTreeObserver().addOnGlobalLayoutListener(new RoundAngleLayoutListener(this, color, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius));
        }
    }
}
