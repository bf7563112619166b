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
    ViewElement rotateView;

    @MQBindElement(R.id.ll_tap)
    ViewElement tapView;

    @MQBindElement(R.id.search_badge)
    ViewElement badgeView;

    ScrollView scrollView;
    Course detail;
    CollectService favoriteService;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_old_price)
    ViewElement oldPriceView;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_offline_alipay)
    ViewElement alipayView;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_nodata)
    ViewElement noDataView;
    @MQBindElement(com.valsanor.gtedu.R.id.iv_logo)
    ViewElement logoView;
    @MQBindElement(com.valsanor.gtedu.R.id.iv_pic)
    ViewElement picView;

    @MQBindElement(R.id.xrefreshview_header_time)
    ViewElement headerTimeView;

    MyResourceAdapter tagAdapter;

    public void setDetail(Course detail) {
        this.detail = detail;
        dataInViews();
    }

    void dataInViews() {

        if (oldPriceView != null && this.detail != null) {
            oldPriceView.text(detail.getTitle());
            String courseContent = $.assetsFile("detail.html").replace("{CONTENT}", detail.getContent());
            headerTimeView.webResponsive();
            headerTimeView.webJSInterface(ServiceFactory.create($).sessionService(), JsBridge.INTERFACE_NAME);
            headerTimeView.webLoadHtml(courseContent);
            updateCollect();
            noDataView.text(detail.getHits() + "人已学习");
            alipayView.text("共12节课");


            detail.getAuthor();


            logoView.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {

                    if (!detail.isCollected()) {
                        ServiceFactory.create($).settingsService().trackEvent("104", "点击视频页面收藏");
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
                        ServiceFactory.create($).settingsService().trackEvent("109", "点击视频页面移除收藏");
                        $.openLoading();
                        favoriteService.toggleFavorite(detail.getPostId(), new ApiCallback() {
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

            picView.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {
                    ServiceFactory.create($).settingsService().trackEvent("105", "点击视频页面分享");
                    ServiceFactory.create($).profileStore().shareArticle(detail, new ApiCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            $.toast(response.getMessage());
                        }
                    });
                }
            });

            alipayView.text("共" + this.detail.countLessons() + "节课");


            if (detail.getRecommends() == null || detail.getRecommends().size() == 0) {
                tapView.visible(View.GONE);
                return;
            }

            tapView.visible(View.VISIBLE);

            tagAdapter = new MyResourceAdapter($);
            tagAdapter.setShowTag(true);
            tagAdapter.setDataSource(detail.getRecommends());
            badgeView.toView(RecyclerView.class).setNestedScrollingEnabled(false);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            badgeView.toRecycleView().setLayoutManager(layoutManager);
            badgeView.toRecycleView().setAdapter(tagAdapter);
        }

    }

    @Override
    public int onLayout() {
        return com.valsanor.gtedu.R.layout.fragment_lazy;
    }

    @Override
    public View getScrollableView() {

        if (rotateView != null) {
            return rotateView.toView();
        }

        if (scrollView == null) {
            scrollView = new ScrollView($.getContext());
        }

        return scrollView;
    }

    @Override
    public void onInit(MQElement element) {

        ServiceFactory.create($).listService();
        favoriteService = ServiceFactory.create($).dataService();

        dataInViews();
    }

    void updateCollect() {
        logoView.image(detail.isCollected() ? com.valsanor.gtedu.R.mipmap.icon_star_collect_full : com.valsanor.gtedu.R.mipmap.icon_star_collect);
    }
}
