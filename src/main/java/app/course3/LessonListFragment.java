/*
 * Shows a pull-to-refresh list of lessons drawn from one fixed article category. onInit creates
 * the article service and the refresh manager. It then triggers the first load. Every later
 * refresh or load-more calls load again with the refresh flag set accordingly.
 */
package app.course3;

import android.support.v7.widget.LinearLayoutManager;

import com.valsanor.gtedu.R;

import java.util.List;

import app.adapter.LessonListAdapter;
import app.base.ServiceFactory;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.manager.MQRefreshManager;
import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;
import app.contract.v7.ApiService;

public class LessonListFragment extends BaseLazyFragment {

    @MQBindElement(R.id.scalePhotoView)
    ViewElement recyclerView;

    ApiService service;
    MQRefreshManager<LessonListAdapter> refreshManager;

    @Override
    public int onLayout() {
        return R.layout.fragment_lesson_detail;
    }

    /**
     * showLoading controls only the blocking indicator. refresh tells the manager whether the page
     * replaces the list or extends it, both in loadData and in error.
     */
    void load(boolean showLoading, final boolean refresh) {

        if (showLoading) {
            $.openLoading();
        }
        // The category is fixed at "17". Each request asks for 100 items, ignoring the manager's
        // page size. Only the page number comes from refreshManager.
        service.loadArticlesByType(17 + "", -1, refreshManager.getPage(), 100, new ApiCallback() {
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

        service = ServiceFactory.create($).articleService();

        LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
        recyclerView.toRecycleView().setLayoutManager(layoutManager);

        // Unlike CategoryListFragment, no page size is passed here, so the manager's own default
        // applies to its paging.
        refreshManager =
                $.createRefreshManager(LessonListAdapter.class, recyclerView, new MQRefreshManager.MQRefreshListener() {
                    @Override
                    public void onRefresh(MQRefreshManager manager) {
                        load(false, true);
                    }

                    @Override
                    public void onLoadMore(MQRefreshManager manager) {
                        load(false, false);
                    }
                });

        // This must follow the manager's creation, because load reads refreshManager.getPage().
        load(true, true);
    }
}
