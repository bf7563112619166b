/*
 * A two-column grid whose style attribute picks the node it loads, its title and where its "all"
 * row leads. Style is read from XML in the constructor before init runs, because init and load
 * both depend on it. load fetches four posts and then tells OnLoadListener whether any are shown.
 */
package com.valsanor.sheying.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.valsanor.sheying.R;

import java.util.List;

import app.adapter3.BannerAdapter;
import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.model.Post;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.ui.ArticleListActivity;
import app.ui.BaseActivity;
import app.ui.VideoCourseActivity;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.widget.base.MQLinearLayout;

/**
 * A two-column grid of recommended posts. Style 2 lists the courses of node 17 and links to the
 * video course list; style 3 lists the resources of node 40 and links to their article list.
 */
public class HomeRecommendView extends MQLinearLayout {

    public interface OnLoadListener {
        /**
         * hasData is true when the grid holds at least one post after the reply.
         */
        void onLoad(boolean hasData);
    }

    BannerAdapter adapter;

    OnLoadListener onLoadListener;

    @MQBindElement(R.id.rv_recommends)
    ElementRef recommendList;

    @MQBindElement(R.id.ll_refresh_recommend)
    ElementRef refreshLayout;

    @MQBindElement(R.id.title_text)
    ElementRef titleText;

    @MQBindElement(R.id.ll_all_lesson)
    ElementRef allLessonLayout;

    /**
     * From the recommendStyle XML attribute; 0 when it is not given.
     */
    int style = 0;

    public HomeRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = $.obtainStyledAttr(attrs, R.styleable.HomeRecommendView);
        style = a.getInt(R.styleable.HomeRecommendView_recommendStyle, 0);
        a.recycle();
        // Setup runs from the constructor, after style is read, rather than in onInit.
        init();
    }

    void init() {
        adapter = new BannerAdapter($);
        recommendList.toRecycleView().setAdapter(adapter);
        recommendList.toRecycleView().setNestedScrollingEnabled(false);
        recommendList.toRecycleView().setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The heading comes from the post type label for this style.
        titleText.text(Post.typeLabel(style));

        refreshLayout.visible(View.GONE);

        allLessonLayout.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                // Styles other than 2 and 3 make the "all" tap do nothing.
                if (style == 2) {
                    VideoCourseActivity.launch($.getActivity(BaseActivity.class));
                }
                if (style == 3) {
                    ArticleListActivity.start($.getActivity(BaseActivity.class), "精选PS资源", style, "40");
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void load() {
        // Style 3 loads node "40"; every other style, including 0 and 2, loads node "17".
        String nodeId = style == 3 ? "40" : "17";
        // Four posts fill the 2 by 2 grid.
        AltServiceFactory.create($).articleService().loadFirstPosts(nodeId, 4, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    adapter.setDataSource(response.getData(List.class));
                }
                // Runs on success and on failure alike; after a failure it reports whatever posts
                // were already there.
                if (onLoadListener != null) {
                    onLoadListener.onLoad(adapter.getDataSize() > 0);
                }
            }
        });
    }

    @Override
    public void onInit() {
    }

    @Override
    public int onLayout() {
        return R.layout.view_home_recommend;
    }
}
