// Stand-in for the HeaderViewPager library's com.lzy.widget.HeaderScrollHelper, written from the project's calls:
// it tells HeaderViewPager which view of the current page scrolls, so the header only comes back at its top.
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    // true when the current page's scrolling view is at its top (or there is none)
    public boolean isTop() {
        View view = container == null ? null : container.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
