// Stand-in for the XRefreshView library's com.andview.refreshview.XRefreshView, written from the project's calls:
// a container around one content view with a pull-down header (refresh) and a pull-up footer (load more).
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private View headerView;
    private View footerView;
    private View contentView;
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean scrollPullDown = true;
    private boolean scrollPullUp = true;
    private boolean pinnedContent = false;
    private int pinnedTime = 1000;
    private boolean autoLoadMore = false;
    private boolean silenceLoadMore = false;
    private boolean loadComplete = false;

    private boolean refreshing = false;
    private boolean loadingMore = false;
    private int pulling = 0; // 1 header, -1 footer
    private float downY;

    private XRefreshViewListener listener;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            moveHeader(0);
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        footerHeight = (int) (50 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setCustomHeaderView(new XRefreshViewHeader(context));
        setCustomFooterView(new XRefreshViewFooter(context));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != headerView && child != footerView && contentView == null) {
            contentView = child;
            contentView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    checkAutoLoadMore();
                }
            });
        }
        super.addView(child, index, params);
        // the header and footer stay drawn above the content
        if (child != headerView && child != footerView) {
            if (headerView != null) {
                headerView.bringToFront();
            }
            if (footerView != null) {
                footerView.bringToFront();
            }
        }
    }

    public void setCustomHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
    }

    /**
     * Private here, so callers can replace only the header, whereas XRefreshView itself also lets
     * callers set a custom footer.
     */
    private void setCustomFooterView(View footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    public <T> T getCustomHeaderView(Class<T> type) {
        return type.cast(headerView);
    }

    public <T> T getCustomFooterView(Class<T> type) {
        return type.cast(footerView);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setEnableScrollPullDown(boolean enable) {
        scrollPullDown = enable;
    }

    public void setEnableScrollPullUp(boolean enable) {
        scrollPullUp = enable;
    }

    public void setPinnedContent(boolean pinned) {
        pinnedContent = pinned;
    }

    public void setPinnedTime(int ms) {
        pinnedTime = ms;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void setSilenceLoadMore(boolean silence) {
        silenceLoadMore = silence;
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        if (footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).setMessage(complete ? "没有更多了" : "上拉加载更多");
        }
        if (complete && loadingMore) {
            stopLoadMore();
        }
    }

    /**
     * Private here and reached only by a released pull, whereas XRefreshView itself lets callers
     * start a refresh from code.
     */
    private void startRefresh() {
        removeCallbacks(hideHeader);
        refreshing = true;
        headerMessage("正在刷新...");
        moveHeader(headerHeight);
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerMessage("刷新完成");
        removeCallbacks(hideHeader);
        postDelayed(hideHeader, Math.max(0, pinnedTime));
    }

    private void startLoadMore(boolean silent) {
        loadingMore = true;
        if (!silent) {
            footerMessage("正在加载...");
            moveFooter(footerHeight);
        }
        if (listener != null) {
            listener.onLoadMore(silent);
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        moveFooter(0);
    }

    private void checkAutoLoadMore() {
        if (autoLoadMore && pullLoadEnable && !loadComplete && !loadingMore && !refreshing
                && contentView != null && !contentView.canScrollVertically(1)) {
            startLoadMore(silenceLoadMore);
        }
    }

    private boolean canPullDown() {
        return pullRefreshEnable && scrollPullDown && !refreshing && !loadingMore
                && contentView != null && !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return pullLoadEnable && scrollPullUp && !loadComplete && !refreshing && !loadingMore
                && contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    pulling = 1;
                } else if (dy < -touchSlop && canPullUp()) {
                    pulling = -1;
                }
                break;
            default:
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                if (pulling == 0) {
                    pulling = dy > 0 && canPullDown() ? 1 : dy < 0 && canPullUp() ? -1 : 0;
                }
                if (pulling == 1) {
                    moveHeader((int) Math.max(0, dy));
                    headerMessage(dy >= headerHeight ? "松开刷新" : "下拉刷新");
                } else if (pulling == -1) {
                    moveFooter((int) Math.max(0, -dy));
                    footerMessage(-dy >= footerHeight ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == 1) {
                    if (headerView.getLayoutParams().height >= headerHeight) {
                        startRefresh();
                    } else {
                        moveHeader(0);
                    }
                } else if (pulling == -1) {
                    if (footerView.getLayoutParams().height >= footerHeight) {
                        startLoadMore(false);
                    } else {
                        moveFooter(0);
                    }
                }
                pulling = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveHeader(int height) {
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
        if (contentView != null) {
            contentView.setTranslationY(pinnedContent ? 0 : height);
        }
    }

    private void moveFooter(int height) {
        footerView.getLayoutParams().height = height;
        footerView.requestLayout();
        if (contentView != null) {
            contentView.setTranslationY(-height);
        }
    }

    private void headerMessage(String message) {
        if (headerView instanceof XRefreshViewHeader) {
            ((XRefreshViewHeader) headerView).setMessage(message);
        }
    }

    private void footerMessage(String message) {
        if (footerView instanceof XRefreshViewFooter && !loadComplete) {
            ((XRefreshViewFooter) footerView).setMessage(message);
        }
    }
}
