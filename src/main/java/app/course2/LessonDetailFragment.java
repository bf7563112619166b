/*
 * Shows one course's details: title, an HTML body in a web view, a study count, a lesson count and
 * an optional two-column grid of recommended items. The course can arrive through setCourse before
 * or after the views are bound, so both setCourse and onInit call dataInViews, and whichever runs
 * once both are ready fills the views. getScrollableView gives the header-scroll helper the bound
 * scroll element, or a placeholder ScrollView when it is unbound.
 */
package app.course2;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import app.adapter2.MyResourceAdapter;
import app.base.ServiceFactory;
import app.bridge.JsBridge;
import app.course3.BaseLazyFragment;
import app.model.Course;
import app.element.ViewElement;

import com.lzy.widget.HeaderScrollHelper;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class LessonDetailFragment extends BaseLazyFragment implements HeaderScrollHelper.ScrollableContainer {

    @MQBindElement(R.id.text_view_rotate)
    ViewElement contentScroll;

    @MQBindElement(R.id.ll_tap)
    ViewElement recommendBox;

    @MQBindElement(R.id.search_badge)
    ViewElement recommendList;

    @MQBindElement(com.valsanor.gtedu.R.id.tv_old_price)
    ViewElement titleView;

    @MQBindElement(com.valsanor.gtedu.R.id.tv_offline_alipay)
    ViewElement lessonCountView;

    @MQBindElement(com.valsanor.gtedu.R.id.tv_nodata)
    ViewElement hitsView;

    @MQBindElement(R.id.xrefreshview_header_time)
    ViewElement webView;

    MyResourceAdapter recommendAdapter;

    ScrollView scrollView;

    Course course;

    /**
     * Stores the course and tries to render it at once; if the views are not bound yet, nothing is
     * drawn here and onInit renders it later.
     */
    public void setCourse(Course course) {
        this.course = course;
        dataInViews();
    }

    void dataInViews() {
        // titleView stands in for "views are bound". All the other bound elements are used
        // without their own null check.
        if (titleView != null && course != null) {
            titleView.text(course.getTitle());
            // The asset template's {CONTENT} marker is replaced by the course body, so a template
            // holding <div>{CONTENT}</div> with content <p>Hi</p> loads <div><p>Hi</p></div>.
            String content = $.assetsFile("detail.html").replace("{CONTENT}", course.getContent());
            webView.webResponsive();
            webView.webJSInterface(ServiceFactory.create($).webBridge(), JsBridge.instance);
            webView.webLoadHtml(content);

            // For 120 hits this label reads 120人已学习; the lesson label below wraps countLessons()
            // the same way.
            hitsView.text(course.getHits() + "人已学习");
            lessonCountView.text("共" + course.countLessons() + "节课");
            // A null or empty recommendation list hides the whole box instead of showing an empty
            // grid.
            if (course.getRecommends() != null && course.getRecommends().size() != 0) {
                recommendBox.visible(View.VISIBLE);
                recommendAdapter = new MyResourceAdapter($);
                recommendAdapter.setShowTag(true);
                recommendAdapter.setDataSource(course.getRecommends());

                // Nested scrolling is off so the grid does not scroll by itself inside the outer
                // scroll container.
                recommendList.toView(RecyclerView.class).setNestedScrollingEnabled(false);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                recommendList.toRecycleView().setLayoutManager(layoutManager);
                recommendList.toRecycleView().setAdapter(recommendAdapter);
            } else {
                recommendBox.visible(View.GONE);
            }
        }
    }

    @Override
    public View getScrollableView() {
        // While contentScroll is unbound, one ScrollView is created on the first call and returned
        // again on later calls.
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
        dataInViews();
    }

    @Override
    public int onLayout() {
        return com.valsanor.psedu.R.layout.yh_fragment_lesson_detail;
    }
}
