/*
 * A titled list of up to three posts of one category, fetched when loadCategory is called.
 * setTitle and loadCategory store the title and category that the "all" row later passes to
 * ArticleListActivity, so both should be called before it is tapped.
 */
package com.valsanor.sheying.main.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.valsanor.sheying.R;

import java.util.List;

import app.adapter3.ArticleAdapter;
import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.ui.ArticleListActivity;
import app.ui.BaseActivity;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.widget.base.MQLinearLayout;

/**
 * A titled block of the latest articles of one category; "all" opens that category's article list.
 */
public class HomeRecommendArticleView extends MQLinearLayout {

    ArticleAdapter adapter;

    /**
     * Passed as the list screen's title when "all" is tapped.
     */
    String title;

    /**
     * Null until loadCategory, and while null the "all" tap does nothing.
     */
    String category;

    @MQBindElement(R.id.rv_recommends)
    ElementRef articleList;

    @MQBindElement(R.id.ll_refresh_recommend)
    ElementRef refreshLayout;

    @MQBindElement(R.id.title_text)
    ElementRef titleText;

    @MQBindElement(R.id.ll_all_lesson)
    ElementRef allLayout;

    public HomeRecommendArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {
        adapter = new ArticleAdapter($);
        // Tags and post types are hidden in this compact list.
        adapter.setHideTag(true);
        adapter.setHideType(true);
        articleList.toRecycleView().setAdapter(adapter);
        // Nested scrolling off, so the list scrolls with the page holding it instead of on its
        // own.
        articleList.toRecycleView().setNestedScrollingEnabled(false);
        articleList.toRecycleView().setLayoutManager(new LinearLayoutManager(getContext()));

        // The refresh row of the shared layout is hidden, and nothing in this class shows it
        // again.
        refreshLayout.visible(View.GONE);

        allLayout.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                if (category != null) {
                    // Passes the stored title, type 0 and the category.
                    ArticleListActivity.start($.getActivity(BaseActivity.class), title, 0, category);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        titleText.text(title);
    }

    public void loadCategory(String category) {
        this.category = category;
        // Asks for the first 3 posts of the category.
        AltServiceFactory.create($).articleService().loadFirstPosts(category, 3, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                // On a failed reply the adapter keeps whatever it already showed.
                if (response.isSuccess()) {
                    adapter.setDataSource(response.getData(List.class));
                }
            }
        });
    }

    @Override
    public int onLayout() {
        return R.layout.view_home_recommend;
    }
}
