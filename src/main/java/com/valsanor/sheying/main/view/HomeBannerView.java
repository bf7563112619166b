/*
 * Banner carousel for the home screen. The constructor inflates the layout, binds the slider and
 * requests the banner list, and loadBanners can be called again to reload it. On success it sizes
 * the slider to the screen width, hands the list to the Banner with a loader that shows each
 * item's image, and starts it. A tap logs a statistics event and routes by the banner's url string
 * to a course list, article, lesson detail, lesson player, VIP or task screen, the lesson tab, or
 * a browser or in-app page.
 */
package com.valsanor.sheying.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.valsanor.sheying.R;

import app.model.BannerInfo;
import app.request.alt.AltServiceFactory;
import app.ui.BaseActivity;
import app.ui.CoinTaskActivity;
import app.ui.HomeActivity;
import app.ui.LessonDetailActivity;
import app.ui.LessonPlayerActivity;
import app.ui.VideoCourseActivity;
import app.ui.ArticleDetailActivity;
import app.ui.VipActivity;

import app.element.ElementRef;

import java.util.List;

import m.query.annotation.MQBindElement;

import app.response.v8.Response;
import app.callback.v8.ResponseCallback;

public class HomeBannerView extends LinearLayout {
    ElementRef element;

    @MQBindElement(R.id.slider)
    ElementRef bannerSlider;

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this two-argument constructor exists, so the view can be inflated from XML but not
        // built from code with a context alone.
        element = new ElementRef(this);
        element.layoutInflateResId(R.layout.view_home_banner,element);
        element.binder(this);
        loadBanners();
    }

    public void loadBanners() {
        AltServiceFactory
                .create(element)
                .courseListService()
                .loadHomeBanners(new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        if (response.isSuccess()) {
                            // The same list feeds both setImages and the click handler, so the
                            // position a tap reports indexes the banner that was shown. On a
                            // 1080-pixel-wide display, the height set below is 1080 / 2.5 = 432
                            // pixels.
                            List<BannerInfo> banners = response.getData(List.class);

                            // banner 高宽比约为 2:5
                            bannerSlider.height((int)(element.displaySize().getWidth() / 2.5f));

                            bannerSlider
                                    .toView(Banner.class)
                                    .setImages(banners)
                                    .setImageLoader(new ImageLoader() {
                                        @Override
                                        public void displayImage(Context context, Object path, ImageView imageView) {
                                            // The loader receives each BannerInfo passed to
                                            // setImages, not a path string.
                                            BannerInfo banner = (BannerInfo) path;
                                            element.element(imageView).loadImageFadeIn(banner.getImage());
                                        }
                                    }).setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            AltServiceFactory.create(element).statService().recordEvent("7","点击首页BANNER");
                                            BannerInfo banner = banners.get(position);
                                            // Exact matches are tested before the prefix matches,
                                            // so "lessonlist" opens the course list and never
                                            // falls into the "lesson" prefix branch.
                                            if(banner.getUrl().equals("lessonlist")) {
                                                VideoCourseActivity.launch(element.getActivity(BaseActivity.class));
                                            } else if(banner.getUrl().indexOf("post")==0) {
                                                // For a url such as "post_123" the id is "123";
                                                // without an underscore the split gives one part and
                                                // the tap does nothing.
                                                String[] array = banner.getUrl().split("_");
                                                if(array!=null && array.length>=2) {
                                                    String postId = array[1];
                                                    ArticleDetailActivity.start(element.getActivity(BaseActivity.class), postId);
                                                }
                                            } else if(banner.getUrl().indexOf("file")==0) {
                                                // Urls starting with "file" and "lesson" split the
                                                // same way, giving a file id for lesson detail and a
                                                // lesson id for the player.
                                                String[] array = banner.getUrl().split("_");
                                                if(array!=null && array.length>=2) {
                                                    String fileId = array[1];
                                                    LessonDetailActivity.start(element.getActivity(BaseActivity.class), fileId);
                                                }
                                            } else if(banner.getUrl().indexOf("lesson")==0) {
                                                String[] array = banner.getUrl().split("_");
                                                if(array!=null && array.length>=2) {
                                                    String lessonId = array[1];
                                                    LessonPlayerActivity.launch(element.getActivity(BaseActivity.class), lessonId);
                                                }
                                            } else if(banner.getUrl().equals("vip")) {
                                                // VIP and task banners act only for a logged-in
                                                // user; otherwise the tap does nothing beyond the
                                                // logged event.
                                                if(AltServiceFactory.create(element).accountService().isLoggedIn()) {
                                                    VipActivity.open(element);
                                                }
                                            } else if(banner.getUrl().equals("task")) {
                                                if(AltServiceFactory.create(element).accountService().isLoggedIn()) {
                                                    CoinTaskActivity.open(element.getActivity(BaseActivity.class));
                                                }
                                            } else if(banner.getUrl().equals("jiqiao")) {
                                                // Switching tabs needs the home activity; on any
                                                // other screen this banner is ignored.
                                                if(element.getActivity() instanceof HomeActivity) {
                                                    element.getActivity(HomeActivity.class).selectLessonTab();
                                                }
                                            } else if(element.util().str().isNotBlank(banner.getUrl())) {
                                                // A leading "B" passes the rest of the string to
                                                // openBrowser, so "Babc" opens "abc". Any other
                                                // non-blank url goes to openUrl, and a blank one is
                                                // ignored.
                                                if(banner.getUrl().indexOf("B")==0) {
                                                    AltServiceFactory.create(element).appSettings().openBrowser(banner.getUrl().substring(1));
                                                } else {
                                                    AltServiceFactory.create(element).appSettings().openUrl(banner.getUrl());
                                                }
                                            }
                                        }
                                    })
                                    .start();
                        }
                    }
                });
    }
}
