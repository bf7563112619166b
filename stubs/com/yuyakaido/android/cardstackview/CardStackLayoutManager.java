// Stand-in for CardStackView's CardStackLayoutManager (library not served here); written from its callers.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Lays the cards from getTopPosition() on top of each other, the top card drawn last. A drag moves
 * the top card; released past the swipe threshold (a share of the width or height) in an allowed
 * direction, or flung, it is swiped and the next card comes to the top.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private final CardStackListener listener;
    private final float density;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private StackFrom stackFrom = StackFrom.None;
    private List<Direction> directions = Direction.FREEDOM;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;

    private int topPosition = 0;
    private int appearedPosition = -1;
    private float dragX = 0;
    private float dragY = 0;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public int getTopPosition() {
        return topPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(visibleCount, state.getItemCount() - topPosition);
        // Lower cards first, so the top card is drawn over them.
        for (int i = count - 1; i >= 0; i--) {
            View view = recycler.getViewForPosition(topPosition + i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            float scale = (float) Math.pow(scaleInterval, i);
            float shift = stackFrom == StackFrom.None ? 0 : i * translationInterval * density;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(i == 0 ? dragX : 0);
            view.setTranslationY(i == 0 ? dragY : (stackFrom == StackFrom.Top ? -shift : shift));
            view.setRotation(i == 0 ? rotation() : 0);
        }
        if (count > 0 && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && topPosition < getItemCount();
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && topPosition < getItemCount();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dragX -= dx;
        onDrag();
        return dx;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dragY -= dy;
        onDrag();
        return dy;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Released without a fling: swipe past the threshold, otherwise put the card back.
        if (state == RecyclerView.SCROLL_STATE_IDLE && (dragX != 0 || dragY != 0)) {
            Direction direction = dragDirection();
            if (ratio() >= swipeThreshold && directions.contains(direction)) {
                swipe(direction);
            } else {
                dragX = 0;
                dragY = 0;
                // The card jumps straight back here; CardStackView animates it back into place.
                requestLayout();
                listener.onCardCanceled();
            }
        }
    }

    /** Swipes the top card toward the stronger part of the fling; false when that is not allowed. */
    boolean swipeByFling(int velocityX, int velocityY) {
        Direction direction;
        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
            direction = velocityX < 0 ? Direction.Left : Direction.Right;
        } else {
            direction = velocityY < 0 ? Direction.Top : Direction.Bottom;
        }
        if (topPosition >= getItemCount() || !directions.contains(direction)) {
            return false;
        }
        swipe(direction);
        return true;
    }

    /**
     * The card leaves at once through a new layout; CardStackView animates it off screen before
     * the next card takes the top.
     */
    private void swipe(Direction direction) {
        listener.onCardDisappeared(findViewByPosition(topPosition), topPosition);
        topPosition++;
        dragX = 0;
        dragY = 0;
        listener.onCardSwiped(direction);
        requestLayout();
    }

    /**
     * Moves only the top card; in CardStackView the cards below also grow and shift toward the top
     * as the drag ratio rises.
     */
    private void onDrag() {
        View top = findViewByPosition(topPosition);
        if (top != null) {
            top.setTranslationX(dragX);
            top.setTranslationY(dragY);
            top.setRotation(rotation());
        }
        listener.onCardDragging(dragDirection(), ratio());
    }

    private Direction dragDirection() {
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private float ratio() {
        float x = getWidth() == 0 ? 0 : Math.abs(dragX) / getWidth();
        float y = getHeight() == 0 ? 0 : Math.abs(dragY) / getHeight();
        return Math.min(1f, Math.max(x, y));
    }

    private float rotation() {
        return getWidth() == 0 ? 0 : maxDegree * Math.max(-1f, Math.min(1f, dragX / getWidth()));
    }
}
