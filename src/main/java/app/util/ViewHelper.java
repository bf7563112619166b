/*
 * Adjusts view padding for content drawn beneath the status bar.
 */
package app.util;

import android.view.View;

/**
 * View helpers.
 */
public class ViewHelper {

    /** Pads the top of view by the status bar height, for content drawn under the status bar. */
    public static void fitStatusBar(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and then the padding is 0.
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        // All four paddings are replaced, so any left, right or bottom padding becomes 0.
        view.setPadding(0, height, 0, 0);
    }
}
