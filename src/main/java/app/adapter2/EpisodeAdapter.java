/*
 * Lists the lessons of one section as numbered rows, each labelled "session.number name". The
 * session is set from outside, and the number is the row position plus one. When the host activity
 * is a LessonHelper, the lesson currently playing is marked selected and coloured. Tapping an
 * unlocked, unselected row asks that activity to play the lesson by session and number.
 */
package app.adapter2;

import android.view.View;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.activity.LessonHelper;
import app.base.ServiceFactory;
import app.model.Lesson;
import app.element.ViewElement;

public class EpisodeAdapter extends MQRecyclerViewAdapter<EpisodeAdapter.EpisodeHolder, Lesson> {

    /**
     * Section number used as the label prefix. It stays 0 unless setSession is called before
     * binding.
     */
    int session;

    public EpisodeAdapter(MQManager $) {
        super($);
    }

    public void setSession(int session) {
        this.session = session;
    }

    @Override
    public void onBind(final EpisodeHolder holder, final int position, final Lesson item) {

        // One-based numbering: position 2 gives number 3, so session 4 yields the label "4.3
        // name".
        final int number = position + 1;

        if ($.getActivity() instanceof LessonHelper) {
            LessonHelper activity = $.getActivity(LessonHelper.class);
            // Only ever sets the flag to true; a lesson that is not playing keeps whatever
            // selected value it already had.
            if (activity.isPlaying() && item.getLessonId().equals(activity.getCurrentItemId())) {
                item.setSelected(true);
            }
        }

        holder.lockIcon.visible(item.isVideoMissing() ? View.VISIBLE : View.GONE);

        holder.titleText.text(this.session + "." + number + " " + item.getName());
        holder.titleText.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick( MQElement $el) {
                ServiceFactory.create($).statService().trackEvent("107", "在目录内播放视频");
                // A missing video shows a toast instead of starting playback.
                if (item.isVideoMissing()) {
                    $.toast("需要解锁后才可以观看！");
                } else {
                    // Tapping the row that is already selected does nothing, so the current lesson
                    // is not restarted.
                    if (item.isSelected()) {

                    } else {
                        // Requires the host activity to be a LessonHelper.
                        $.getActivity(LessonHelper.class).play(session, number);
                    }
                }
            }
        });

        boolean selected = item.isSelected();
        // The colour is set on every bind so that a recycled row does not keep the previous item's
        // colour.
        holder.titleText.textColorResId(selected ? R.color.colorLessonItemTextSelect : R.color.colorLessonItemTextUnselect);
    }

    public static class EpisodeHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.tv_order_remind)
        ViewElement titleText;
        @MQBindElement(m.query.R.id.iv_tab_icon)
        ViewElement lockIcon;

        protected EpisodeHolder() {
            super(null);
        }
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_home_entrance_item;
    }
}
