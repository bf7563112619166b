/*
 * Shows the user's collected articles as a paged list. openCollection sends users with a missing
 * or review-mode config to LocalCollectionActivity and everyone else here. onInit builds a refresh
 * manager over the recycler view and starts the first load. Pull-to-refresh and load-more both go
 * through load, which asks the collect service for the page the manager is on and hands the items
 * back to it. Only refresh loads switch between the list and the empty view.
 */
package app.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import app.adapter2.ArticleListAdapter;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.model.PostItem;
import app.model.AppConfig;
import app.response.v7.ApiResponse;
import app.contract.v7.CollectService;
import app.element.ViewElement;

import com.valsanor.gtedu.R;

import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.application.MQApplication;
import m.query.manager.MQRefreshManager;

public class CollectionActivity extends BaseActivity {

    /**
     * A null config or one in review mode opens LocalCollectionActivity, so this activity is only
     * reached with a config that is not in review mode.
     */
    public static void openCollection(BaseActivity activity) {

        AppConfig userInfo = ServiceFactory.create(MQApplication.$).appSettings().getConfig();

        if (userInfo == null || userInfo.isReview()) {

            activity.startActivityAnimate(LocalCollectionActivity.class);

        } else {

            activity.startActivityAnimate(CollectionActivity.class);

        }

    }

    @MQBindElement(R.id.rl_taobao_loading)
    ViewElement contentLayout;

    @MQBindElement(R.id.tv_lesson_detail_title)
    ViewElement emptyView;

    @MQBindElement(m.query.R.id.scale_scroll_wheel)
    ViewElement listView;

    CollectService collectService;
    MQRefreshManager<ArticleListAdapter> refreshManager;

    /**
     * The refresh manager is created with this value, and load reads it back through getPageSize,
     * so changing it here changes every request.
     */
    int pageSize = 10;

    /**
     * showLoading only decides whether the spinner opens. refresh decides whether the result
     * replaces the list and whether the empty view is updated. onInit calls (true, true),
     * pull-to-refresh calls (false, true) and load-more calls (false, false).
     */
    void load(boolean showLoading, final boolean refresh) {

        if (showLoading) {

            $.openLoading();

        }

        // The page and page size come from the refresh manager, which tracks paging; load asks for
        // them but never moves to another page itself.
        collectService.loadList(refreshManager.getPage(), refreshManager.getPageSize(), new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {

                if (refresh) {

                    $.closeLoading();

                }

                if (response.isSuccess()) {

                    List items = response.getData(List.class);

                    // Only a refresh chooses between the list and the empty view; a load-more that
                    // returns nothing leaves the current view as it is.
                    if (refresh) {

                        if (items == null || items.size() == 0) {

                            contentLayout.visible(View.GONE);
                            emptyView.visible(View.VISIBLE);

                        } else {

                            contentLayout.visible(View.VISIBLE);
                            emptyView.visible(View.GONE);

                        }

                    }

                    // Raw items are converted to PostItem first. The manager then replaces the
                    // rows when refresh is true and appends them otherwise.
                    refreshManager.loadData(refresh, PostItem.toPostList(items));

                } else {

                    // A failed refresh shows the empty view. A failed load-more keeps the existing
                    // rows visible and only reports the error to the manager.
                    if (refresh) {

                        contentLayout.visible(View.GONE);
                        emptyView.visible(View.VISIBLE);
                        refreshManager.error(refresh);

                    } else {

                        refreshManager.error(refresh);

                    }

                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ServiceFactory.create($).statService().trackPage("400", "进入收藏页面");

    }

    @Override
    protected void onInit() {

        // Must be assigned before load(true, true) at the end of this method, because load uses it
        // at once.
        collectService = ServiceFactory.create($).collectService();

        ServiceFactory.create($).statService().trackPage("400", "进入收藏页面");

        showNavBar("收藏", true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        listView.toRecycleView().setLayoutManager(layoutManager);

        //noinspection unchecked
        refreshManager = $.createRefreshManager(ArticleListAdapter.class, listView, pageSize, new MQRefreshManager.MQRefreshListener() {
            @Override
            public void onLoadMore(MQRefreshManager refreshManager) {
                load(false, false);
            }

            @Override
            public void onRefresh(MQRefreshManager refreshManager) {
                load(false, true);
            }

        });

        //noinspection unchecked
        refreshManager.getAdapter().setType(176);
        refreshManager.getAdapter().setHideTag(true);

        // The first load shows the spinner and counts as a refresh, so the first page decides
        // whether the list or the empty view is shown.
        load(true, true);
    }

    @Override
    protected int onLayout() {

        return R.layout.activity_collection;

    }

}
