/*
 * Shows one course's details: the title, an HTML body in a web view, learner and lesson counts, a
 * collect toggle, a share button and a two-column grid of recommendations. The course can arrive
 * through setLesson before or after the views are bound. dataInViews fills the views only once
 * both exist, and onInit calls it again, so whichever happens last fills the page.
 * getScrollableView supplies the scroll target for the header-scroll container.
 */
package app.lesson;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.valsanor.gtedu.R;

import app.adapter3.BannerAdapter;
import app.config.Config;
import app.model.Course;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.request.alt.AltServiceFactory;
import app.contract.v8.CollectService;
import app.element.ElementRef;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class BookDetailFragment extends BaseLazyFragment implements com.lzy.widget.HeaderScrollHelper.ScrollableContainer {

    @MQBindElement(R.id.textView1)
    ElementRef detailScroll;

    @MQBindElement(R.id.tag_container)
    ElementRef tagContainer;

    @MQBindElement(R.id.tag_list)
    ElementRef tagList;

    @MQBindElement(R.id.tv_price)
    ElementRef titleText;

    @MQBindElement(R.id.tv_pay_alipay)
    ElementRef lessonCountText;

    @MQBindElement(R.id.tv_orderid)
    ElementRef learnerCountText;

    @MQBindElement(R.id.iv_pay_collect)
    ElementRef collectView;

    @MQBindElement(R.id.iv_task_image)
    ElementRef shareButton;

    @MQBindElement(com.valsanor.psedu.R.id.wv_resource_detail)
    ElementRef webView;


    Course lesson;

    /**
     * Created in onInit; the collect click handler calls it, so it is only used after onInit has
     * run.
     */
    CollectService service;

    BannerAdapter tagAdapter;

    ScrollView scrollView;

    @Override
    public int onLayout() {
        return R.layout.fragment_tab_book;
    }

    public void setLesson(Course lesson) {
        this.lesson = lesson;
        dataInViews();
    }

    void dataInViews(){

        // Both guards matter: the ElementRef fields are null before binding, and before setLesson
        // there is nothing to show, so an early call returns without touching any view.
        if (titleText != null && lesson != null) {

            titleText.text(lesson.getTitle());

            // The asset page is a template whose {CONTENT} marker is replaced by the course's HTML
            // content before loading, so the asset must contain that exact marker.
            String detailHtml = $.assetsFile("detail.html");

            detailHtml = detailHtml.replace("{CONTENT}",lesson.getContent());

            webView.webResponsive();

            // Exposes the app's web bridge to scripts in the page under the name Config.JS_NAME.
            webView.webJSInterface(AltServiceFactory.create($).webBridge(), Config.JS_NAME);

            webView.webLoadHtml(detailHtml);

            updateCollect();

            learnerCountText.text(lesson.getHits() + "人已学习");

            lessonCountText.text("共12节课");

            // toggles the collected state of the lesson
            collectView.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement e) {

                    // The branch follows the cached flag: an uncollected course is sent whole to
                    // collect, while a collected one sends only its post id to uncollect.
                    if (!lesson.isCollected()) {

                        AltServiceFactory.create($).statService().recordEvent("104", "点击视频页面收藏");

                        $.openLoading();

                        service.collect(lesson, new ResponseCallback() {
                            @Override
                            public void onResult(Response response) {

                                // The flag flips only on success, but the icon refresh, the
                                // closing of the overlay and the toast run on every response, so a
                                // failure leaves the icon as it was and still shows the server
                                // message.
                                if (response.isSuccess()) {
                                    lesson.setCollected(true);
                                }

                                updateCollect();

                                $.closeLoading();

                                $.toast(response.getMessage());
                            }
                        });

                    } else {

                        AltServiceFactory.create($).statService().recordEvent("109", "点击视频页面移除收藏");

                        $.openLoading();
                        service.uncollect(lesson.getPostId(), new ResponseCallback() {
                            @Override
                            public void onResult(Response response) {

                                if (response.isSuccess()) {
                                    lesson.setCollected(false);
                                }

                                updateCollect();

                                $.closeLoading();

                                $.toast(response.getMessage());
                            }
                        });


                    }

                }
            });

            shareButton.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement e) {

                    AltServiceFactory.create($).statService().recordEvent("105", "点击视频页面分享");


                    AltServiceFactory.create($).shareService().shareArticle(lesson, new ResponseCallback() {
                        @Override
                        public void onResult(Response response) {
                            $.toast(response.getMessage());
                        }
                    });

                }
            });

            // This replaces the fixed text set above, so the view ends up showing the course's own
            // lesson count.
            lessonCountText.text("共" + lesson.countLessons() + "节课");


            // A null or empty recommendation list hides the whole container instead of leaving an
            // empty grid.
            if (lesson.getRecommends() != null && lesson.getRecommends().size() !=0) {

                tagContainer.visible(View.VISIBLE);

                tagAdapter = new BannerAdapter($);

                tagAdapter.setShowTag(true);

                tagAdapter.setDataSource(lesson.getRecommends());

                // Nested scrolling is off so the grid moves with the outer page rather than
                // scrolling on its own.
                tagList.toView(RecyclerView.class).setNestedScrollingEnabled(false);

                GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 2);

                tagList.toRecycleView().setLayoutManager(gridLayoutManager);

                tagList.toRecycleView().setAdapter(tagAdapter);



            } else {
                tagContainer.visible(View.GONE);
            }


        }

    }

    @Override
    public View getScrollableView() {
        // When the detail scroll is bound it is the scroll target. Otherwise one blank ScrollView,
        // created on first use and then reused, keeps the result non-null.
        if (detailScroll != null) {
            return detailScroll.toView();
        } else {
            if (scrollView == null) {
                scrollView = new ScrollView($.getContext());
            }
            return scrollView;
        }
    }

    @Override
    public void onInit(MQElement element) {
        service = AltServiceFactory.create($).collectService();
        // the shared layout keeps the detail hidden for the v7 page that also uses it
        detailScroll.visible(View.VISIBLE);
        dataInViews();
    }

    /**
     * Picks the collect icon from the lesson's current flag, so lesson must already be set.
     */
    void updateCollect(){

        if (lesson.isCollected()){
            collectView.image(R.mipmap.icon_vip_tequan_noad);
        } else {
            collectView.image(R.mipmap.icon_vip_tequan_lesson);
        }

    }

}
