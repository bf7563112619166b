/*
 * Shows one category's lessons as a paged list with pull-to-refresh. newInstance stores the
 * category id; onInit replaces a zero id, creates the service and the refresh manager, then makes
 * the first load. The manager's refresh and load-more callbacks call load again. load asks the
 * service for the manager's current page and passes either the data or the failure back to the
 * manager, together with whether it was a refresh.
 */
package app.course2;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ScrollView;

import app.adapter.LessonListAdapter;
import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.contract.v7.ApiService;
import app.course3.BaseLazyFragment;
import app.element.ViewElement;

import com.lzy.widget.HeaderScrollHelper;
import com.valsanor.gtedu.R;

import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.manager.MQRefreshManager;
import m.query.widget.refresh.MQRefreshLayout;

public class VipLessonListFragment extends BaseLazyFragment implements HeaderScrollHelper.ScrollableContainer {

    @MQBindElement(com.valsanor.gtedu.R.id.rl_share_app)
    ViewElement refreshLayout;
    @MQBindElement(com.valsanor.gtedu.R.id.scalePhotoView)
    ViewElement listView;
    MQRefreshManager<LessonListAdapter> refreshManager;
    ApiService apiService;

    int categoryId;
    ScrollView scrollView;

    /**
     * The id is kept in a plain field rather than in fragment arguments; a zero id is replaced in
     * onInit.
     */
    public static VipLessonListFragment newInstance(int categoryId) {
        VipLessonListFragment fragment = new VipLessonListFragment();
        fragment.categoryId = categoryId;
        return fragment;
    }

    @Override
    public int getLazyLoadingLayout() {
        return 0;
    }

    @Override
    public View getScrollableView() {
        // Unlike the other tabs, this creates a new ScrollView on every call while listView is
        // unbound.
        if (listView == null) {
            scrollView = new ScrollView($.getContext());
            return scrollView;
        }
        return listView.toView();
    }

    /**
     * Handed to the refresh manager in onInit; load reads the page size back from the manager, not
     * from this field.
     */
    int pageSize = 10;

    /**
     * showLoading wraps the request in the loading overlay. refresh is true for pull-to-refresh
     * and false for load-more, and the manager receives it with either the data or the error.
     * Requires onInit to have set apiService and refreshManager first.
     */
    public void load(final boolean showLoading, final boolean refresh) {
        if (showLoading) {
            $.openLoading();
        }
        // The category id is sent as a string, so 16 becomes "16".
        apiService.loadArticlePage(categoryId + "", refreshManager.getPage(), refreshManager.getPageSize(), new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (showLoading) {
                    $.closeLoading();
                }
                if (response.isSuccess()) {
                    List lessons = response.getData(List.class);
                    refreshManager.loadData(refresh, lessons);
                } else {
                    refreshManager.error(refresh);
                }
            }
        });
    }

    @Override
    public void onInit(MQElement element) {
        // Fall back to a fixed category when none was given
        if (categoryId == 0) {
            categoryId = Integer.parseInt("16");
        }

        // Must be set before the first load below, which uses it.
        apiService = ServiceFactory.create($).articleService();

        LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
        listView.toRecycleView().setLayoutManager(layoutManager);
        refreshLayout.toView(MQRefreshLayout.class).setPullRefreshEnable(true);
        refreshLayout.toView(MQRefreshLayout.class).setEnableScrollPullDown(true);
        refreshLayout.toView(MQRefreshLayout.class).setEnableScrollPullUp(false);
        // Both callbacks load without the overlay; only the first load at the end of onInit shows
        // it.
        refreshManager = $.createRefreshManager(LessonListAdapter.class, listView, pageSize, new MQRefreshManager.MQRefreshListener() {
            @Override
            public void onRefresh(MQRefreshManager detector) {
                load(false, true);
            }

            @Override
            public void onLoadMore(MQRefreshManager detector) {
                load(false, false);
            }
        });
        refreshManager.getAdapter().setHideType(true);
        refreshManager.getAdapter().setHideTag(true);
        // Runs after the manager exists, because load reads its page and page size.
        load(true, true);
    }

    @Override
    public int onLayout() {
        return com.valsanor.psedu.R.layout.yh_fragment_yhvip_lesson_list;
    }
}
