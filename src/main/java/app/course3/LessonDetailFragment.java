/*
 * Shows one course's detail. This covers the title, HTML content in a web view, hit count, lesson
 * count, a favorite toggle, sharing and a two-column grid of recommended items. The data can
 * arrive through setDetail before or after the views are bound. Both setDetail and onInit call
 * dataInViews, which does nothing until the title view and the detail are both present. The
 * fragment also supplies the header-scroll helper with the view that scrolls.
 */
package app.course3;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.lzy.widget.HeaderScrollHelper;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

import app.adapter2.MyResourceAdapter;
import app.base.ServiceFactory;
import app.bridge.JsBridge;
import app.element.ViewElement;
import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;
import app.contract.v7.CollectService;
import app.model.Course;

public class LessonDetailFragment extends BaseLazyFragment implements HeaderScrollHelper.ScrollableContainer {

    @MQBindElement(R.id.text_view_rotate)
    ViewElement contentScroll;

    @MQBindElement(R.id.ll_tap)
    ViewElement recommendBox;

    @MQBindElement(R.id.search_badge)
    ViewElement recommendList;

    ScrollView scrollView;
    Course detail;
    CollectService favoriteService;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_old_price)
    ViewElement titleView;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_offline_alipay)
    ViewElement lessonCountView;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_nodata)
    ViewElement hitsView;
    @MQBindElement(com.valsanor.gtedu.R.id.iv_logo)
    ViewElement collectIcon;
    @MQBindElement(com.valsanor.gtedu.R.id.iv_pic)
    ViewElement shareIcon;

    @MQBindElement(R.id.xrefreshview_header_time)
    ViewElement webView;

    MyResourceAdapter recommendAdapter;

    /**
     * Safe to call before the view exists. The detail is kept and shown once onInit runs
     * dataInViews.
     */
    public void setDetail(Course detail) {
        this.detail = detail;
        dataInViews();
    }

    /**
     * Every call that passes the guard rebuilds the content, re-registers the click listeners and
     * creates a new recommendation adapter.
     */
    void dataInViews() {

        if (titleView != null && this.detail != null) {
            titleView.text(detail.getTitle());
            // The bundled template's {CONTENT} placeholder is replaced with the course HTML. A
            // detail whose content is null would make replace throw.
            String courseContent = $.assetsFile("detail.html").replace("{CONTENT}", detail.getContent());
            webView.webResponsive();
            webView.webJSInterface(ServiceFactory.create($).webBridge(), JsBridge.INTERFACE_NAME);
            webView.webLoadHtml(courseContent);
            updateCollect();
            hitsView.text(detail.getHits() + "人已学习");
            lessonCountView.text("共12节课");


            // The click toggles the favorite on the server according to the current isCollected
            // flag. The local flag changes only when the response succeeds. updateCollect runs
            // either way, so the star always matches the flag. The loading indicator and the
            // message are shown for both outcomes.
            collectIcon.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {

                    if (!detail.isCollected()) {
                        ServiceFactory.create($).statService().trackEvent("104", "点击视频页面收藏");
                        $.openLoading();
                        favoriteService.addFavorite(detail, new ApiCallback() {
                            @Override
                            public void onResult(ApiResponse response) {
                                if (response.isSuccess()) {
                                    detail.setCollected(true);
                                }
                                updateCollect();
                                $.closeLoading();
                                $.toast(response.getMessage());
                            }
                        });
                    } else {
                        ServiceFactory.create($).statService().trackEvent("109", "点击视频页面移除收藏");
                        $.openLoading();
                        // Removal is keyed by the post id, while adding sends the whole detail
                        // object.
                        favoriteService.removeFavorite(detail.getPostId(), new ApiCallback() {
                            @Override
                            public void onResult(ApiResponse response) {
                                if (response.isSuccess()) {
                                    detail.setCollected(false);
                                }
                                updateCollect();
                                $.closeLoading();
                                $.toast(response.getMessage());
                            }
                        });
                    }
                }
            });

            shareIcon.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {
                    ServiceFactory.create($).statService().trackEvent("105", "点击视频页面分享");
                    ServiceFactory.create($).shareService().shareArticle(detail, new ApiCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            $.toast(response.getMessage());
                        }
                    });
                }
            });

            // This overwrites the earlier fixed text, so the shown count always comes from
            // countLessons.
            lessonCountView.text("共" + this.detail.countLessons() + "节课");


            // With no recommendations, the box is hidden and the method returns early. The
            // listeners above are already registered, so only the grid setup is skipped.
            if (detail.getRecommends() == null || detail.getRecommends().size() == 0) {
                recommendBox.visible(View.GONE);
                return;
            }

            recommendBox.visible(View.VISIBLE);

            recommendAdapter = new MyResourceAdapter($);
            recommendAdapter.setShowTag(true);
            recommendAdapter.setDataSource(detail.getRecommends());
            recommendList.toView(RecyclerView.class).setNestedScrollingEnabled(false);
            // Two columns. Nested scrolling is off, so the grid scrolls with the page instead of
            // on its own.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recommendList.toRecycleView().setLayoutManager(layoutManager);
            recommendList.toRecycleView().setAdapter(recommendAdapter);
        }

    }

    @Override
    public int onLayout() {
        return com.valsanor.gtedu.R.layout.fragment_lazy;
    }

    /**
     * Before the content view is bound, a placeholder ScrollView is returned. It is created once
     * and reused on later calls.
     */
    @Override
    public View getScrollableView() {

        if (contentScroll != null) {
            return contentScroll.toView();
        }

        if (scrollView == null) {
            scrollView = new ScrollView($.getContext());
        }

        return scrollView;
    }

    @Override
    public void onInit(MQElement element) {

        // The service must exist before dataInViews, because the collect click handler calls it.
        favoriteService = ServiceFactory.create($).collectService();

        dataInViews();
    }

    /**
     * Requires a non-null detail. It is reached only after dataInViews has checked for one.
     */
    void updateCollect() {
        collectIcon.image(detail.isCollected() ? com.valsanor.gtedu.R.mipmap.icon_star_collect_full : com.valsanor.gtedu.R.mipmap.icon_star_collect);
    }
}
