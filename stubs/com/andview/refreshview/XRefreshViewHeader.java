// Stand-in for the XRefreshView library's com.andview.refreshview.XRefreshViewHeader, written from the project's calls:
// the default header shown above the content while pulling down and refreshing; it shows one line of text.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows only this fixed text; the library's header also shows an arrow, progress and the last
 * refresh time.
 */
public class XRefreshViewHeader extends FrameLayout {

    private final TextView messageView;

    public XRefreshViewHeader(Context context) {
        this(context, null);
    }

    public XRefreshViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText("下拉刷新");
        addView(messageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
