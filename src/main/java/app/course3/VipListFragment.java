/*
 * Lists the sessions of a course in a vertical, non-nested recycler view, inside a header-scroll
 * container. Course data may be set before or after the view is bound. Both setVipData and onInit
 * call dataInViews, which fills the list only once both are available. Entering the page also
 * records a tracking event.
 */
package app.course3;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.lzy.widget.HeaderScrollHelper;
import com.valsanor.gtedu.R;

import app.adapter2.PlayHistoryAdapter;
import app.base.ServiceFactory;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import app.model.Course;

public class VipListFragment extends BaseLazyFragment implements HeaderScrollHelper.ScrollableContainer {

    @MQBindElement(R.id.rv_vip)
    ViewElement vipRecyclerView;

    ScrollView scrollView;
    Course vipData;
    PlayHistoryAdapter adapter;

    /**
     * Returns null until dataInViews has run with both the view and the data present.
     */
    public PlayHistoryAdapter getAdapter() {
        return adapter;
    }

    public void setVipData(Course vipData) {
        this.vipData = vipData;
        dataInViews();
    }

    void dataInViews() {

        // Whichever of setVipData and onInit happens second fills the list. Each pass creates a
        // fresh adapter from getSessions.
        if (vipRecyclerView == null || vipData == null) return;

        adapter = new PlayHistoryAdapter($);
        adapter.setDataSource(vipData.getSessions());
        vipRecyclerView.toView(RecyclerView.class).setAdapter(adapter);
        vipRecyclerView.toView(RecyclerView.class).setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vipRecyclerView.toRecycleView().setLayoutManager(layoutManager);
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_lesson_list;
    }

    /**
     * Before binding, a lazily created ScrollView is returned so the header-scroll helper always
     * gets a view. It is created once and reused.
     */
    @Override
    public View getScrollableView() {
        if (vipRecyclerView != null) {
            return vipRecyclerView.toView();
        }
        if (scrollView == null) {
            scrollView = new ScrollView($.getContext());
        }
        return scrollView;
    }

    @Override
    public void onInit(MQElement element) {
        dataInViews();
        // The event is recorded on each onInit, regardless of whether course data has arrived yet.
        ServiceFactory.create($).statService().trackEvent("101", "进入视频页面目录");
    }
}
