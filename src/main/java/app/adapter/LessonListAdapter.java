package app.adapter;

import android.view.View;

import com.valsanor.psedu.R;

import app.course.LessonPlayerActivity;
import h7.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQRecyclerViewAdapter;
import r2.f_2;
import x7.CourseBase;

public class LessonListAdapter extends MQRecyclerViewAdapter<LessonListAdapter.LessonListHolder, CourseBase> {

    public void setHideTag(boolean hide) {
        this.hideTag = hide;
    }

    boolean hideTag;

    public void setHideType(boolean hide) {
        this.hideType = hide;
    }

    boolean hideType;

    protected LessonListAdapter() {
        super(null);
    }

    @Override
    public int onLayout() {
        return R.layout.yh_adapter_lesson_list;
    }

    @Override
    public void onBind(LessonListHolder holder, int i, final CourseBase course) {
        // The header box shows only on the first row, and only when hideTag is false.
        if ((i == 0) && !hideTag) {
            holder.mainBox.visible(View.VISIBLE);
        } else {
            holder.mainBox.visible(View.GONE);
        }
        holder.weixinText.text(course.getTitle());
        holder.goldCoinText.text(course.getSubtitle());
        // These options are built but not applied to the load below.
        f_2 options = new f_2()
                .f()
                .f0(false);
        $.imageRequestManager().j(course.getCoverUrl()).x0(holder.textIcon.toImageView());
        holder.nextBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement mqElement) {
                LessonPlayerActivity.startLesson($, course.getId());
            }
        });
        // This text is set before the type branch, because the branch for items that are neither
        // course nor resource replaces it with the publish time.
        holder.updateText.text(course.getUpdateTime() + " 更新");
        // hideType only controls visibility. The label text is still set below, so it is correct
        // when shown again.
        if (hideType) {
            holder.wenText.visible(View.GONE);
        } else {
            holder.wenText.visible(View.VISIBLE);
        }
        // The course check comes first, then resource; anything else is labelled by its publish
        // time and counted as reads.
        if (course.isCourse()) {
            holder.countText.text(course.getViewCount() + " 次学习");
            holder.wenText.text("课程");
        } else {
            if (course.isResource()) {
                holder.countText.text(course.getViewCount() + " 次下载");
                holder.wenText.text("秘籍");
            } else {
                holder.updateText.text("发布于 " + course.getPublishTime());
                holder.wenText.text("攻略");
                holder.countText.text(course.getViewCount() + " 次阅读");
            }
        }
    }

    public static class LessonListHolder extends MQRecyclerViewHolder {

        @MQBindElement(com.valsanor.gtedu.R.id.tv_weixin)
        ViewElement weixinText;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_download_count)
        ViewElement countText;

        @MQBindElement(m.query.R.id.ucrop)
        ViewElement updateText;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_gold_coin)
        ViewElement goldCoinText;

        @MQBindElement(com.valsanor.gtedu.R.id.ll_main_box)
        ViewElement mainBox;

        @MQBindElement(com.valsanor.gtedu.R.id.ll_next)
        ViewElement nextBox;

        @MQBindElement(com.valsanor.gtedu.R.id.iv_text)
        ViewElement textIcon;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_wen)
        ViewElement wenText;

        protected LessonListHolder() {
            super(null);
        }
    }
}
