/*
 * Shows a paged article list for id "26" beneath a HomeContentView header. The refresh manager,
 * created with page size 10, calls loadTopics(true) on refresh and loadTopics(false) on load-more.
 * loadTopics requests the manager's current page and hands the result or the error back to it with
 * the same flag. The nav bar title is set on creation and on each later visibility.
 */
package app.course3;

import android.support.v7.widget.LinearLayoutManager;

import com.valsanor.gtedu.R;
import com.valsanor.psedu.main.view.HomeContentView;

import java.util.List;

import app.adapter2.ArticleListAdapter;
import app.base.ServiceFactory;

import app.element.ViewElement;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.manager.MQRefreshManager;

import app.response.v7.ApiResponse;

import app.callback.v7.ApiCallback;

public class TopicFragment extends BaseLazyFragment {

    @MQBindElement(R.id.rv_recharge_gold)
    ViewElement topicList;
    /**
     * Owns paging state and the adapter; loadTopics reads its page and page size for every
     * request.
     */
    MQRefreshManager<ArticleListAdapter> refreshManager;

    @Override
    public void onInit(MQElement self) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        topicList.toRecycleView().setLayoutManager(layoutManager);

        refreshManager = $.createRefreshManager(ArticleListAdapter.class, topicList, 10,
                new MQRefreshManager.MQRefreshListener() {
                    @Override
                    public void onLoadMore(MQRefreshManager refreshManager) {
                        loadTopics(false);
                    }

                    @Override
                    public void onRefresh(MQRefreshManager refreshManager) {
                        loadTopics(true);
                    }
                });

        MQElement headerElement = $.element(new HomeContentView(getActivity()));
        // The header must be attached before the first loadTopics call, because a refresh reloads
        // it through getHeaderElement.
        refreshManager.getAdapter().setHeaderElement(headerElement);
        refreshManager.getAdapter().setType(0);
        refreshManager.getAdapter().setHideType(true);
        // Initial load runs as a refresh, so the header content loads along with the first page.
        loadTopics(true);
        getHostActivity().showNavBar("PS视频教程");
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_tab_book;
    }


    void loadTopics(boolean refresh) {
        // Only refreshes reload the header; load-more leaves it as it is.
        if (refresh) refreshManager.getAdapter().getHeaderElement().toView(HomeContentView.class).reload();

        ServiceFactory.create($).articleService().loadArticlePage("26", refreshManager.getPage(), refreshManager.getPageSize(),
                new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        if (response.isSuccess()) {
                            // The same refresh flag is passed back, so the manager knows which
                            // kind of load finished, both on success and on error.
                            refreshManager.loadData(refresh, response.get(List.class));
                        } else {
                            refreshManager.error(refresh);
                        }
                    }
                });
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        getHostActivity().showNavBar("PS视频教程");
    }
}
