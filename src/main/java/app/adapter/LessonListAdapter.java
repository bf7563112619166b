/*
 * Binds Post items into list rows with a title, an excerpt, a cover image loaded through Glide, an
 * update line, a hit count and a type label. Each row's click opens LessonPlayerActivity for that
 * post's id. The text depends on the kind of post: video, resource, or anything else. Two flags,
 * set before binding, hide the header box on the first row and the type label on every row.
 */
package app.adapter;

import android.view.View;

import com.valsanor.psedu.R;

import app.course.LessonPlayerActivity;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;
import com.bumptech.glide.request.RequestOptions;
import app.model.Post;

public class LessonListAdapter extends MQRecyclerViewAdapter<LessonListAdapter.LessonListHolder, Post> {

    /**
     * When true, the first row does not show the header box either, so no row shows it.
     */
    public void setHideTag(boolean hide) {
        this.hideTag = hide;
    }

    boolean hideTag;

    public void setHideType(boolean hide) {
        this.hideType = hide;
    }

    /**
     * When true, every row's type label is hidden, while its text is still set.
     */
    boolean hideType;

    public LessonListAdapter(MQManager $) {
        super($);
    }

    @Override
    public int onLayout() {
        return R.layout.yh_adapter_lesson_list;
    }

    @Override
    public void onBind(LessonListHolder holder, int position, final Post course) {
        // The header box appears only on position 0, and only when hideTag is false; every other
        // row hides it so recycled views do not keep it.
        if ((position == 0) && !hideTag) {
            holder.mainBox.visible(View.VISIBLE);
        } else {
            holder.mainBox.visible(View.GONE);
        }
        holder.titleText.text(course.getTitle());
        holder.excerptText.text(course.getExcerpt());
        // Glide scales the cover to fit inside the view and keeps the memory cache enabled.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .skipMemoryCache(false);
        $.imageRequestManager().load(course.getImage()).apply(options).into(holder.coverImage.toImageView());
        holder.itemLayout.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement mqElement) {
                LessonPlayerActivity.startLesson($, course.getPostId());
            }
        });
        // This default update line is overwritten in the last branch below with the publish time,
        // so it must stay before that branch.
        holder.updateText.text(course.getUpdateTime() + " 更新");
        if (hideType) {
            holder.typeText.visible(View.GONE);
        } else {
            holder.typeText.visible(View.VISIBLE);
        }
        // Video is checked before resource, so a post that reports both gets the video labels and
        // the study count.
        if (course.isVideo()) {
            holder.countText.text(course.getHits() + " 次学习");
            holder.typeText.text("课程");
        } else {
            if (course.isResource()) {
                holder.countText.text(course.getHits() + " 次下载");
                holder.typeText.text("秘籍");
            } else {
                holder.updateText.text("发布于 " + course.getPublishedTime());
                holder.typeText.text("攻略");
                holder.countText.text(course.getHits() + " 次阅读");
            }
        }
    }

    public static class LessonListHolder extends MQRecyclerViewHolder {

        @MQBindElement(com.valsanor.gtedu.R.id.tv_weixin)
        ViewElement titleText;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_download_count)
        ViewElement countText;

        @MQBindElement(m.query.R.id.ucrop)
        ViewElement updateText;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_gold_coin)
        ViewElement excerptText;

        @MQBindElement(com.valsanor.gtedu.R.id.ll_main_box)
        ViewElement mainBox;

        @MQBindElement(com.valsanor.gtedu.R.id.ll_next)
        ViewElement itemLayout;

        @MQBindElement(com.valsanor.gtedu.R.id.iv_text)
        ViewElement coverImage;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_wen)
        ViewElement typeText;

        protected LessonListHolder() {
            super(null);
        }
    }
}
