/*
 * Shows a paged, pull-to-refresh list of articles for one category. onInit creates the article
 * service and a refresh manager. Its refresh and load-more callbacks both go through load. Load
 * requests the manager's current page and page size and feeds the results back to the manager. The
 * category id is set by newInstance, or falls back to a default when it was never set.
 */
package app.course3;

import android.support.v7.widget.LinearLayoutManager;

import com.valsanor.gtedu.R;

import java.util.List;

import app.adapter2.ArticleListAdapter;
import app.base.ServiceFactory;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.manager.MQRefreshManager;
import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;
import app.contract.v7.ApiService;

public class CategoryListFragment extends BaseLazyFragment {

    @MQBindElement(R.id.scalePhotoView)
    ViewElement recyclerView;

    ApiService service;
    int pageSize = 10;
    int categoryId;
    MQRefreshManager<ArticleListAdapter> refreshManager;

    /**
     * Stores the id directly in the field rather than in fragment arguments.
     */
    public static CategoryListFragment newInstance(int categoryId) {
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.categoryId = categoryId;
        return fragment;
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_category;
    }

    /**
     * showLoading controls only the blocking loading indicator. The refresh flag tells the refresh
     * manager whether the returned page is a fresh first load or another page. It is passed to
     * loadData on success and to error on failure.
     */
    void load(boolean showLoading, final boolean refresh) {

        if (showLoading) {
            $.openLoading();
        }
        // Page and page size come from refreshManager, so load must not run before onInit has
        // created it. The -1 argument is passed through unchanged.
        service.loadArticlesByType(categoryId + "", -1, refreshManager.getPage(), refreshManager.getPageSize(), new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {

                if (showLoading) {
                    $.closeLoading();
                }

                if (response.isSuccess()) {
                    List list = response.getData(List.class);
                    refreshManager.loadData(refresh, list);
                } else {
                    refreshManager.error(refresh);
                }
            }
        });
    }


    @Override
    public void onInit(MQElement element) {

        // A categoryId of 0 means newInstance was not used or was given 0. In that case a fixed
        // category is loaded instead.
        if (categoryId == 0) {
            categoryId = Integer.parseInt("16");
        }
        service = ServiceFactory.create($).articleService();

        LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
        recyclerView.toRecycleView().setLayoutManager(layoutManager);

        // The pageSize of 10 is handed to the manager, which returns it from getPageSize for each
        // request.
        refreshManager = $.createRefreshManager(ArticleListAdapter.class, recyclerView, pageSize, new MQRefreshManager.MQRefreshListener() {
            @Override
            public void onRefresh(MQRefreshManager manager) {
                load(false, true);
            }

            @Override
            public void onLoadMore(MQRefreshManager manager) {
                load(false, false);
            }
        });

        refreshManager.getAdapter().setHideType(true);
        refreshManager.getAdapter().setHideTag(true);

        // The first load shows the loading indicator. Later loads come from gestures and rely on
        // the refresh manager's own indicators.
        load(true, true);
    }
}
