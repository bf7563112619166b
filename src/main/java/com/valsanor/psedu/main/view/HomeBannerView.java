/*
 * Loads banner entries as soon as the view is built and runs them as an image carousel whose
 * height is the display width divided by 2.5. Each entry's url string decides where a tap goes.
 * Fixed keywords open the lesson list, VIP purchase, a lesson tab or the coin task screen. The
 * prefixes post, file and lesson carry an id after an underscore. Any other non-blank url opens in
 * a browser when it starts with B, and otherwise goes through openUrl. The image loader and the
 * click listener both read BannerInfo objects from the same list the service returned.
 */
package com.valsanor.psedu.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.activity.ArticleDetailActivity;
import app.activity.BaseActivity;
import app.activity.CoinTaskActivity;
import app.activity.LessonHelper;
import app.activity.LessonListActivity;
import app.activity.NoRatingActivity;
import app.activity.PurchaseVipActivity;
import app.activity.ResourceDetailActivity;

import app.base.ServiceFactory;

import com.youth.banner.Banner;
import com.valsanor.psedu.R;

import app.element.ViewElement;

import java.util.List;

import m.query.annotation.MQBindElement;

import app.response.v7.ApiResponse;

import app.callback.v7.ApiCallback;

import app.banner.BannerClickListener;

import com.youth.banner.loader.ImageLoader;

import app.model.BannerInfo;

public class HomeBannerView extends LinearLayout {

    @MQBindElement(R.id.slider)
    ViewElement bannerView;

    /**
     * Wraps this layout and serves both for inflating and as the handle for services, image
     * loading and activity lookups.
     */
    ViewElement rootElement;

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootElement = new ViewElement(this);
        rootElement.layoutInflateResId(R.layout.view_home_banner, rootElement);
        rootElement.binder(this);

        // The request starts as soon as the view is inflated from XML, and loadBanners can be
        // called again later to refresh.
        loadBanners();
    }

    public void loadBanners() {

        ServiceFactory
                .create(rootElement)
                .courseListService()
                .loadBanners(new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {

                        // A failed response leaves the banner as it was, with nothing shown or
                        // toasted.
                        if(response.isSuccess()) {

                            // This is a raw List whose elements are treated as BannerInfo. The
                            // click handler indexes the same list, so tap positions line up with
                            // the images.
                            final List<BannerInfo> list = response.getData(List.class);

                            // For example, a 1080-pixel-wide display gives 1080 / 2.5 = 432 pixels
                            // of height, and the int cast drops any fraction.
                            bannerView.height((int) (rootElement.displaySize().getWidth() / 2.5F));
                            bannerView.toView(Banner.class).setImages(list).setImageLoader(new ImageLoader() {
                                @Override
                                public void displayImage(Context context, Object path, ImageView imageView) {
                                    // The banner hands each list element back as path, so it is
                                    // the BannerInfo itself and not an image address.
                                    BannerInfo info = (BannerInfo) path;
                                    rootElement.imageRequestManager().load(info.getImage()).into(imageView);
                                }
                            }).setOnBannerListener(new BannerClickListener() {
                                @Override
                                public void OnBannerClick(int position) {

                                    // Every tap is logged, whatever its url.
                                    ServiceFactory.create(rootElement).statService().trackEvent("7", "点击首页BANNER");

                                    // 点击Banner
                                    BannerInfo info = list.get(position);

                                    // Tests run top to bottom. The exact word lessonlist is
                                    // checked before the lesson prefix, so only the bare word
                                    // opens the list, while lessonlist_5 would fall to the lesson
                                    // branch with id 5.
                                    if(info.getUrl().equals("lessonlist")) {
                                        LessonListActivity.openLessonList(rootElement.getActivity(BaseActivity.class));
                                    }
                                    else if(info.getUrl().indexOf("post") == 0) {
                                        // For example, post_123 splits into [post, 123], so 123 is
                                        // the article id.
                                        String[] code = info.getUrl().split("_");
                                        // A url with no underscore splits into one part, so the
                                        // tap does nothing.
                                        if(code != null && code.length >= 2) {
                                            String post = code[1];
                                            ArticleDetailActivity.startArticleDetail(rootElement.getActivity(BaseActivity.class), post);
                                        }
                                    }
                                    else if(info.getUrl().indexOf("file") == 0) {
                                        // file_ urls follow the same split, and the second part is
                                        // the resource id.
                                        String[] code = info.getUrl().split("_");
                                        if(code != null && code.length >= 2) {
                                            String item = code[1];
                                            ResourceDetailActivity.launch(rootElement.getActivity(BaseActivity.class), item);
                                        }
                                    }
                                    else if(info.getUrl().indexOf("lesson") == 0) {
                                        // lesson_ urls follow the same split, and the second part
                                        // goes to LessonHelper.start.
                                        String[] code = info.getUrl().split("_");
                                        if(code != null && code.length >= 2) {
                                            String item = code[1];
                                            LessonHelper.start(rootElement.getActivity(BaseActivity.class), item);
                                        }
                                    }
                                    else if(info.getUrl().equals("vip")) {

                                        // A vip tap does nothing for a logged-out user.
                                        if(ServiceFactory.create(rootElement).accountService().isLoggedIn()) {
                                            PurchaseVipActivity.open(rootElement);
                                        }
                                    }
                                    else if(info.getUrl().equals("yhvip")) {

                                        // yhvip only acts when the host is a NoRatingActivity,
                                        // where it switches to the lesson tab; anywhere else it
                                        // does nothing.
                                        if(rootElement.getActivity() instanceof NoRatingActivity) {

                                            rootElement.getActivity(NoRatingActivity.class).selectLessonTab();
                                        }
                                    }
                                    else if(info.getUrl().equals("task")) {

                                        // As with vip, a logged-out user gets no response from a
                                        // task tap.
                                        if(ServiceFactory.create(rootElement).accountService().isLoggedIn()) {

                                            // 打开任务页面
                                            CoinTaskActivity.launch(rootElement.getActivity(BaseActivity.class));
                                        }
                                    }
                                    else if(rootElement.util().str().isNotBlank(info.getUrl())) {

                                        // 打开当前地址
                                        if(info.getUrl().indexOf("B") == 0)
                                            ServiceFactory.create(rootElement).appSettings().openBrowser(info.getUrl().substring(1));
                                        else
                                            ServiceFactory.create(rootElement).appSettings().openUrl(info.getUrl());
                                    }
                                }
                            }).start();
                        }
                    }
                });
    }
}
