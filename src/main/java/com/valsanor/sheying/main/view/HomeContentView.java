/*
 * Body of the home page, grouping the banner, two horizontal recommendation lists and two article
 * sections. onInit only binds the child views; reload then asks each child to load, so reload must
 * come after onInit. Files appear only when two separate results agree: the file recommendations
 * report data, and the app config says the app is not in review.
 */
package com.valsanor.sheying.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valsanor.sheying.R;

import app.model.AppConfig;
import app.request.alt.AltServiceFactory;

import app.element.ElementRef;

import m.query.annotation.MQBindElement;
import m.query.widget.base.MQLinearLayout;

import app.response.v8.Response;
import app.callback.v8.ResponseCallback;

public class HomeContentView extends MQLinearLayout {
    @MQBindElement(R.id.banner)
    ElementRef bannerView;

    @MQBindElement(R.id.hrv_lesson)
    ElementRef lessonView;

    @MQBindElement(R.id.hrv_file)
    ElementRef fileView;

    @MQBindElement(R.id.ra_1)
    ElementRef photoArticleView;

    @MQBindElement(R.id.ra_2)
    ElementRef psArticleView;

    @MQBindElement(R.id.rl_file_main)
    ElementRef fileContainer;

    public HomeContentView(Context context) {
        super(context);
    }

    public HomeContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int onLayout() {
        return R.layout.view_home_content;
    }

    @Override
    public void onInit() {
        $.binder(this);
    }

    public void reload() {
        // Hidden up front, so the file section stays out of sight until its load reports data.
        fileContainer.visible(View.GONE);

        bannerView.toView(HomeBannerView.class).loadBanners();
        lessonView.toView(HomeRecommendView.class).load();

        // Set before load() so the listener is already in place when the result arrives.
        fileView
                .toView(HomeRecommendView.class)
                .setOnLoadListener(new HomeRecommendView.OnLoadListener() {
                    @Override
                    public void onLoad(boolean hasData) {
                        if(hasData) {
                            fileContainer.visible($.VISIBLE);
                        } else {
                            fileContainer.visible($.GONE);
                        }
                    }
                });

        fileView.toView(HomeRecommendView.class).load();

        AltServiceFactory
                .create($)
                .appSettings()
                .fetchConfig(new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        // Review mode or a failed config request hides the file list itself;
                        // fileContainer is driven separately by the load listener above.
                        if(response.isSuccess() && !response.getData(AppConfig.class).isReview()) {
                            fileView.visible($.VISIBLE);
                        }else{
                            fileView.visible($.GONE);
                        }
                    }
                });


        // Each article section gets a title and a category id: "108" for the photography tutorials
        // and "26" for the PS tutorials.
        photoArticleView.toView(HomeRecommendArticleView.class).setTitle("摄影图文教程");
        photoArticleView.toView(HomeRecommendArticleView.class).loadCategory("108");

        psArticleView.toView(HomeRecommendArticleView.class).setTitle("PS图文教程");
        psArticleView.toView(HomeRecommendArticleView.class).loadCategory("26");
    }
}
