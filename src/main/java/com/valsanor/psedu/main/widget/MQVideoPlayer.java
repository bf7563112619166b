/*
 * Adds previous and next buttons to the JzvdStd bottom bar and reports switches through
 * OnSwitchPlayListener. The buttons are built in init, so setHasPrevious and setHasNext work only
 * after init has run. onClick lets OnClickStartPlayListener veto a start. When a video ends,
 * onAutoCompletion either replays it or asks for the next one.
 */
package com.valsanor.psedu.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd with previous/next buttons in the bottom bar, loop play, and listeners for the playing
 * state and the start button.
 */
public class MQVideoPlayer extends JzvdStd {

    ImageView previousButton;
    ImageView nextButton;
    /**
     * When both are set, recyclePlay wins at completion and next is never requested.
     */
    boolean recyclePlay = false;
    /**
     * Besides showing the next button, this decides whether the end of a video advances
     * automatically.
     */
    boolean hasNext = false;
    OnSwitchPlayListener onSwitchPlayListener;
    OnStatePlayingListener onStatePlayingListener;
    OnClickStartPlayListener onClickStartPlayListener;

    public MQVideoPlayer(Context context) {
        super(context);
    }

    public MQVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        // the player's own id may equal an id inside its layout (one resource table): look those up without it
        int id = getId();
        setId(View.NO_ID);
        super.init(context);
        // The id is restored at once, so callers still find the player by its own id.
        setId(id);
        // 36 dp in pixels; at density 2 each button is 72 px square.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        previousButton = new ImageView(context);
        previousButton.setImageResource(cn.jzvd.R.drawable.jz_backward_icon);
        previousButton.setVisibility(View.GONE);
        previousButton.setOnClickListener(v -> {
            if (onSwitchPlayListener != null) onSwitchPlayListener.onPlayPrevious();
        });
        nextButton = new ImageView(context);
        nextButton.setImageResource(cn.jzvd.R.drawable.jz_forward_icon);
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(v -> {
            if (onSwitchPlayListener != null) onSwitchPlayListener.onPlayNext();
        });
        // Inserted at positions 0 and 1, so previous then next lead the bottom bar before the
        // library's own controls.
        bottomContainer.addView(previousButton, 0, new LinearLayout.LayoutParams(size, size));
        bottomContainer.addView(nextButton, 1, new LinearLayout.LayoutParams(size, size));
    }

    /** Plays the video again each time it ends. */
    public void setRecyclePlay(boolean recyclePlay) {
        this.recyclePlay = recyclePlay;
    }

    public void setHasPrevious(boolean hasPrevious) {
        // Only visibility changes; nothing else depends on a previous item.
        previousButton.setVisibility(hasPrevious ? View.VISIBLE : View.GONE);
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        nextButton.setVisibility(hasNext ? View.VISIBLE : View.GONE);
    }

    public void setOnSwitchPlayListener(OnSwitchPlayListener listener) {
        onSwitchPlayListener = listener;
    }

    public void setOnStatePlayingListener(OnStatePlayingListener listener) {
        onStatePlayingListener = listener;
    }

    public void setOnClickStartPlayListener(OnClickStartPlayListener listener) {
        onClickStartPlayListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The start listener may keep the video from starting by answering false.
        if (v.getId() == cn.jzvd.R.id.start && state != STATE_PLAYING && state != STATE_PAUSE
                && onClickStartPlayListener != null && !onClickStartPlayListener.onClickStartPlay()) {
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (onStatePlayingListener != null) {
            onStatePlayingListener.onStatePlaying();
        }
    }

    @Override
    public void onAutoCompletion() {
        // The library handles completion first; then the same video restarts, or the next one is
        // requested.
        super.onAutoCompletion();
        if (recyclePlay) {
            startVideo();
        } else if (hasNext && onSwitchPlayListener != null) {
            onSwitchPlayListener.onPlayNext();
        }
    }

    public interface OnSwitchPlayListener {
        void onPlayNext();

        void onPlayPrevious();
    }

    public interface OnStatePlayingListener {
        void onStatePlaying();
    }

    public interface OnClickStartPlayListener {
        /** Answers whether the video may start. */
        boolean onClickStartPlay();
    }
}
