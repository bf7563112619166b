/*
 * Image view that accepts only its first layout pass. Once layout or onLayout has run, later calls
 * are dropped, so the view keeps its first bounds even when its parent lays it out again.
 */
package com.valsanor.psedu.main.widget.assistive;

import android.content.Context;
import android.util.AttributeSet;

import m.query.widget.base.MQImageView;

public class AssistiveTouchImageView extends MQImageView {
    boolean firstLayout = true;
    public AssistiveTouchImageView(Context context) {
        super(context);
    }

    public AssistiveTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistiveTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        if (firstLayout) {
            super.layout(l, t, r, b);
            // The flag is cleared only after super.layout returns, so the onLayout that Android's
            // View.layout calls during that pass still goes through.
            firstLayout = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (firstLayout) {
            super.onLayout(changed, left, top, right, bottom);
            firstLayout = false;
        }
    }
}
