// Stand-in for the XRefreshView library's com.andview.refreshview.XRefreshViewFooter, written from the project's calls:
// the default footer shown below the content while pulling up and loading more; it shows one line of text.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows only this fixed text; the library's footer also shows progress and changes its text as
 * loading goes on.
 */
public class XRefreshViewFooter extends FrameLayout {

    private final TextView messageView;

    public XRefreshViewFooter(Context context) {
        this(context, null);
    }

    public XRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText("上拉加载更多");
        addView(messageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
