/*
 * Shows posts from category "107" as a swipeable card stack, with share and collect buttons that
 * act on the top card. onInit builds the collection service, the nav bar and the card stack layout
 * manager, opens the host's loading indicator and requests the posts. The callback closes the
 * indicator and then either creates the adapter or appends to it. The buttons and onCardAppeared
 * all read the shared adapter and layoutManager, which stay null until initCardStack runs and the
 * first successful load returns; hence their null guards.
 */
package com.valsanor.sheying.main.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.valsanor.sheying.R;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;

import app.adapter3.HistoryAdapter;
import app.lesson.BaseLazyFragment;
import app.model.Post;
import app.request.alt.AltServiceFactory;

import app.element.ElementRef;

import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.contract.v8.CollectService;

public class JiqiaoFragment extends BaseLazyFragment {
    private CardStackLayoutManager layoutManager;
    HistoryAdapter adapter;

    @MQBindElement(R.id.rl_jiqiao_box)
    ElementRef jiqiaoBox;

    @MQBindElement(R.id.iv_collection)
    ElementRef collectionButton;

    @MQBindElement(R.id.iv_share)
    ElementRef shareButton;

    @MQBindElement(R.id.cv_main)
    ElementRef cardView;

    CollectService collectionService;

    /**
     * A repeat call appends the new posts to the existing adapter rather than replacing them, so
     * repeated loads grow the stack.
     */
    private void loadTips() {
        AltServiceFactory.create($).articleService().loadPosts("107", new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                // Closed before the success check, so a failed request also ends the loading
                // started in onInit.
                $.closeLoading();
                if(response.isSuccess()) {
                    List<Post> posts = response.getData(List.class);
                    if(adapter == null) {
                        adapter = new HistoryAdapter($.getContext(), posts);
                        cardView.toView(CardStackView.class).setAdapter(adapter);
                    } else {
                        adapter.addDatas(posts);
                        adapter.notifyDataSetChanged();
                        $.util().log().debug(JiqiaoFragment.class,"addDatas");
                    }
                    // The box is shown only after a successful load; on failure it keeps whatever
                    // visibility the layout gave it.
                    jiqiaoBox.visible($.VISIBLE);
                }
            }
        });
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_tab_jiqiao;
    }

    @Override
    public void onInit(MQElement view) {
        collectionService = AltServiceFactory.create($).collectService();

        initNavBar();
        initCardStack();

        getHostActivity().openLoading();
        loadTips();

        shareButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                if(adapter==null || layoutManager == null) return;
                // getTopPosition is the index of the card currently on top; the post read from it
                // is null-checked before use.
                Post post = adapter.getItem(layoutManager.getTopPosition());
                if(post!=null) {
                    AltServiceFactory.create($)
                            .shareService()
                            .shareArticle(post, new ResponseCallback() {
                                @Override
                                public void onResult(Response response) {
                                    $.toast(response.getMessage());
                                }
                            });
                }
            }
        });

        collectionButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                if(adapter==null || layoutManager == null) return;
                Post post = adapter.getItem(layoutManager.getTopPosition());
                if(post!=null) {
                    // The event is recorded on every click, before the request, whether or not
                    // collecting then succeeds.
                    AltServiceFactory.create($).statService().recordEvent("301","点击攻略页面收藏");
                    collectionService.collect(post, new ResponseCallback() {
                        @Override
                        public void onResult(Response response) {
                            if(response.isSuccess()) {
                                // Marking the post lets onCardAppeared show the collected icon
                                // again when this card comes back to the top.
                                post.setCollected(true);
                                collectionButton.image(R.mipmap.icon_jiqiao_collection_yes);
                                $.toast("技巧收藏成功");
                            }
                        }
                    });
                }
            }
        });
    }

    void initNavBar() {
        getHostActivity().showNavBar("摄影小技巧",false);
        getHostActivity().getNavBar().hideShadow();
    }

    private void initCardStack() {
        // Captured before any card appears, so it is the layout's original not-collected image,
        // used to reset the button for posts that are not collected.
        final Drawable notCollected = collectionButton.toImageView().getDrawable();
        layoutManager = new CardStackLayoutManager(getContext(), new CardStackListener() {
            @Override
            public void onCardDragging(Direction direction, float ratio) {

            }

            @Override
            public void onCardSwiped(Direction direction) {
            }

            @Override
            public void onCardRewound() {

            }

            @Override
            public void onCardCanceled() {

            }

            @Override
            public void onCardAppeared(View view, int position) {
                // Each card that reaches the top resets the collect icon from its post's collected
                // flag; a missing adapter or post counts as not collected.
                Post post = adapter == null ? null : adapter.getItem(position);
                if (post != null && post.isCollected()) {
                    collectionButton.image(R.mipmap.icon_jiqiao_collection_yes);
                } else {
                    collectionButton.toImageView().setImageDrawable(notCollected);
                }
            }

            @Override
            public void onCardDisappeared(View view, int position) {

            }
        });

        // Three cards are drawn at once, stacked from the bottom, with each card behind scaled by
        // 0.95 and offset by 6.0. A drag past the 0.3 threshold counts as a swipe, a max degree of
        // 0 keeps cards from rotating, and cards can be swiped in any direction.
        layoutManager.setVisibleCount(3);
        layoutManager.setTranslationInterval(6.0f);
        layoutManager.setScaleInterval(0.95f);
        layoutManager.setSwipeThreshold(0.3f);
        layoutManager.setMaxDegree(0.0f);
        layoutManager.setStackFrom(StackFrom.Bottom);
        layoutManager.setDirections(Direction.FREEDOM);
        layoutManager.setCanScrollHorizontal(true);
        layoutManager.setCanScrollVertical(true);
        cardView.toView(CardStackView.class).setLayoutManager(layoutManager);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Reapplies the title and the hidden shadow on the host activity's nav bar each time the
        // fragment becomes visible, not only at init.
        initNavBar();
    }
}
