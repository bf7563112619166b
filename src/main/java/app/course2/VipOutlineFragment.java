/*
 * Lists a course's sessions in a vertical list. The course may arrive before or after binding, so
 * setCourse and onInit both call dataInViews, which renders only once both the list view and the
 * course exist. onInit also records a tracking event.
 */
package app.course2;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import app.adapter.LessonSessionAdapter;
import app.base.ServiceFactory;
import app.course3.BaseLazyFragment;
import app.model.Course;
import app.element.ViewElement;

import com.lzy.widget.HeaderScrollHelper;
import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class VipOutlineFragment extends BaseLazyFragment implements HeaderScrollHelper.ScrollableContainer {

    @MQBindElement(com.valsanor.gtedu.R.id.rv_vip)
    ViewElement vipListView;

    LessonSessionAdapter vipAdapter;

    Course course;

    ScrollView scrollView;

    /**
     * Null until dataInViews has built an adapter; each render replaces it with a new one.
     */
    public LessonSessionAdapter getVipAdapter() {
        return vipAdapter;
    }

    public void setCourse(Course course) {
        this.course = course;
        dataInViews();
    }

    void dataInViews() {
        if (vipListView != null && course != null) {

            vipAdapter = new LessonSessionAdapter($);
            vipAdapter.setDataSource(course.getSessions());
            vipListView.toView(RecyclerView.class).setAdapter(vipAdapter);
            // Nested scrolling is off so the list moves with the outer header scroll rather than
            // on its own.
            vipListView.toView(RecyclerView.class).setNestedScrollingEnabled(false);

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            vipListView.toRecycleView().setLayoutManager(manager);
        }
    }

    @Override
    public View getScrollableView() {
        if (vipListView != null) {
            return vipListView.toView();
        }
        // Placeholder created once while the list view is unbound, then reused.
        if (scrollView == null) {
            scrollView = new ScrollView($.getContext());
        }
        return scrollView;
    }

    @Override
    public void onInit(MQElement element) {
        dataInViews();
        // Sent on every onInit, with a fixed event id and label.
        ServiceFactory.create($).statService().trackEvent("101", "\u8fdb\u5165\u89c6\u9891\u9875\u9762\u76ee\u5f55");
    }

    @Override
    public int onLayout() {
        return com.valsanor.psedu.R.layout.yh_fragment_lesson_outline;
    }
}
