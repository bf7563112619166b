/*
 * Hosts the home banner and two recommendation lists from view_home_content_v7 and refreshes all
 * three together. onInit binds the three fields. reload casts each bound view to a concrete class,
 * so the layout must place a HomeBannerView at banner and a HomeRecommendView at both hrv_lesson
 * and hrv_file.
 */
package com.valsanor.psedu.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valsanor.psedu.R;

import app.element.ViewElement;

import m.query.annotation.MQBindElement;
import m.query.widget.base.MQLinearLayout;

public class HomeContentView extends MQLinearLayout {

    @MQBindElement(R.id.banner)
    ViewElement bannerView;

    @MQBindElement(R.id.hrv_lesson)
    ViewElement lessonListView;

    @MQBindElement(R.id.hrv_file)
    ViewElement fileListView;

    public HomeContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeContentView(Context context) {
        super(context);
    }

    void init() {

        $.binder(this);
    }

    @Override
    public void onInit() {

        init();
    }

    @Override
    public int onLayout() {
        return R.layout.view_home_content_v7;
    }

    /**
     * reload needs onInit to have bound the fields first; each child then fetches its own data
     * independently.
     */
    public void reload() {
        bannerView.toView(HomeBannerView.class).loadBanners();
        lessonListView.toView(HomeRecommendView.class).load();
        fileListView.toView(HomeRecommendView.class).load();
    }
}
