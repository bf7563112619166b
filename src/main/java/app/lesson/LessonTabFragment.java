/*
 * Shows a course's sessions as a vertical list inside the header-scroll container. It fills the
 * list only once both the bound view and the course exist, so setLesson and onInit can come in
 * either order. onInit also records a stat event.
 */
package app.lesson;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import app.adapter3.MyResourceAdapter;
import app.model.Course;
import app.request.alt.AltServiceFactory;
import app.element.ElementRef;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class LessonTabFragment extends BaseLazyFragment implements com.lzy.widget.HeaderScrollHelper.ScrollableContainer {

    @MQBindElement(R.id.scale_scroll_wheel)
    ElementRef sectionList;

    Course lesson;

    MyResourceAdapter adapter;

    ScrollView scrollView;

    @Override
    public int onLayout() {
        return com.valsanor.gtedu.R.layout.fragment_tab_lesson;
    }

    /**
     * Null until dataInViews has run with a course, and replaced by a new adapter on every later
     * run.
     */
    public MyResourceAdapter getAdapter() {
        return adapter;
    }

    public void setLesson(Course e){
        lesson = e;
        dataInViews();
    }

    void dataInViews() {

        if (sectionList != null && lesson != null) {

            adapter = new MyResourceAdapter($);
            adapter.setDataSource(lesson.getSessions());
            sectionList.toView(RecyclerView.class).setAdapter(adapter);
            // Nested scrolling is off so the list moves with the outer container rather than
            // scrolling by itself.
            sectionList.toView(RecyclerView.class).setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
            sectionList.toRecycleView().setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    public View getScrollableView() {
        // While the list is unbound, this falls back to one blank ScrollView, created on first
        // use, so the container never gets null.
        if (sectionList != null) {
            return sectionList.toView();
        } else {
            if (scrollView == null) {
                scrollView = new ScrollView($.getContext());
            }
            return scrollView;
        }

    }

    @Override
    public void onInit(MQElement element) {
        dataInViews();

        AltServiceFactory.create($).statService().recordEvent("101", "进入视频页面目录");
    }
}
