/*
 * Binds each Lesson of one section into a row with a title, a lock icon and a title color. Tapping
 * the title asks the LessonPlayerActivity to play the lesson, identified by the section number
 * from setSession and the row's 1-based number. The session field must be set before rows are
 * bound, because each click listener reads it when it fires.
 */
package app.adapter;

import android.view.View;

import com.valsanor.gtedu.R;

import app.course.LessonPlayerActivity;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;
import app.base.ServiceFactory;
import app.model.Lesson;

public class LessonItemAdapter extends MQRecyclerViewAdapter<LessonItemAdapter.LessonItemHolder, Lesson> {

    /**
     * Section number that every row of this adapter passes to the player; LessonSessionAdapter
     * sets it before attaching the adapter.
     */
    int session;

    public LessonItemAdapter(MQManager $) {
        super($);
    }

    public void setSession(int session) {
        this.session = session;
    }

    @Override
    public int onLayout() {
        return com.valsanor.psedu.R.layout.yh_adapter_lesson_item;
    }

    @Override
    public void onBind(LessonItemHolder holder, int i, final Lesson item) {
        // Turns the 0-based adapter position into a 1-based lesson number, so position 0 becomes
        // lesson 1.
        i += 1;
        holder.lockIcon.visible(item.isVideoMissing() ? View.VISIBLE : View.GONE);
        holder.titleText.text(item.getName());
        // Copied into a final local so the anonymous click listener can capture it.
        final int number = i;
        holder.titleText.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement mqElement) {
                ServiceFactory.create($).statService().trackEvent("107", "在目录内播放视频");
                // A lesson without video only shows a toast, and a selected lesson does nothing,
                // so play is called only for unselected lessons that have video.
                if (item.isVideoMissing()) {
                    $.toast("开通星帆VIP之后才可以学习！");
                } else if (!item.isSelected()) {
                    $.getActivity(LessonPlayerActivity.class).play(session, number);
                }
            }
        });
        // The color is set on every bind, so a recycled row never keeps the previous item's
        // selection color.
        int color = item.isSelected() ? R.color.colorLessonItemTextSelect : R.color.colorLessonItemTextUnselect;
        holder.titleText.textColorResId(color);
    }

    public static class LessonItemHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {

        @MQBindElement(R.id.tv_order_remind)
        ViewElement titleText;

        @MQBindElement(m.query.R.id.iv_tab_icon)
        ViewElement lockIcon;

        protected LessonItemHolder() {
            super(null);
        }
    }
}
