// Stand-in for CardStackView's CardStackView (library not served here); written from its callers.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose CardStackLayoutManager stacks the cards. Dragging moves the top card; a
 * fling swipes it away at once.
 */
public class CardStackView extends RecyclerView {

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // This stub accepts any layout manager; the library's CardStackView throws on one
                // that is not a CardStackLayoutManager.
                if (getLayoutManager() instanceof CardStackLayoutManager
                        && ((CardStackLayoutManager) getLayoutManager()).swipeByFling(velocityX, velocityY)) {
                    stopScroll();
                    return true;
                }
                return false;
            }
        });
    }
}
