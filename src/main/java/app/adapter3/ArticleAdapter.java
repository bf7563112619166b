/*
 * Binds posts to list rows and makes each row open the screen for its type. Types are checked in
 * the order video, resource, product, with article as the fallback. Each bind sets the type label,
 * counter text and click listener again, so recycled rows never keep another post's values.
 */
package app.adapter3;

import android.view.View;

import com.valsanor.gtedu.R;

import app.element.ElementRef;
import app.model.Post;
import app.ui.ArticleDetailActivity;
import app.ui.BaseActivity;
import app.ui.GoodsDetailActivity;
import app.ui.LessonDetailActivity;
import app.ui.LessonPlayerActivity;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

/**
 * Post list rows; a row opens the detail screen of its post type.
 */
public class ArticleAdapter extends MQRecyclerViewAdapter<ArticleAdapter.ArticleHolder, Post> {

    /**
     * When true, the first row's divider stays hidden too.
     */
    boolean hideTag;

    boolean hideType;

    int type;

    public ArticleAdapter(MQManager $) {
        super($);
    }

    public void setHideTag(boolean hide) {
        this.hideTag = hide;
    }

    public void setHideType(boolean hide) {
        this.hideType = hide;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int onLayout() {
        return R.layout.yh_adapter_lesson_list;
    }

    @Override
    public void onBind(ArticleHolder holder, int i, final Post post) {
        // Only position 0 can show the divider. With hideTag false, row 0 shows it and rows 1 and
        // up get GONE.
        holder.divider.visible((i == 0) && !hideTag ? View.VISIBLE : View.GONE);
        holder.titleText.text(post.getTitle());
        holder.excerptText.text(post.getExcerpt());
        holder.coverImage.loadImageFadeIn(post.getImage());
        holder.updateText.text(post.getUpdateTime() + " 更新");
        // Set on every bind, so recycled rows follow the current hideType.
        holder.typeText.visible(hideType ? View.GONE : View.VISIBLE);
        // The first matching check wins, so a post that reports both video and product is shown as
        // a course.
        if (post.isVideo()) {
            holder.countText.text(post.getHits() + " 次学习");
            holder.typeText.text("课程");
        } else if (post.isResource()) {
            holder.countText.text(post.getHits() + " 次下载");
            holder.typeText.text("秘籍");
        } else if (post.isProduct()) {
            holder.countText.text(post.getHits() + " 次浏览");
            holder.typeText.text("商品");
        } else {
            // Articles show the publish time in place of the update text set above.
            holder.updateText.text("发布于 " + post.getPublishedTime());
            holder.typeText.text("攻略");
            holder.countText.text(post.getHits() + " 次阅读");
        }
        holder.itemBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                // The activity is looked up at click time, and the host must be a BaseActivity.
                BaseActivity activity = $.getActivity(BaseActivity.class);
                // Each post type opens a different screen, and all of them receive only the post
                // id.
                if (post.isVideo()) {
                    LessonPlayerActivity.launch(activity, post.getPostId());
                } else if (post.isResource()) {
                    LessonDetailActivity.start(activity, post.getPostId());
                } else if (post.isProduct()) {
                    GoodsDetailActivity.start(activity, post.getPostId());
                } else {
                    ArticleDetailActivity.start(activity, post.getPostId());
                }
            }
        });
    }

    public static class ArticleHolder extends MQRecyclerViewHolder {

        @MQBindElement(R.id.tv_weixin)
        ElementRef titleText;

        @MQBindElement(R.id.tv_download_count)
        ElementRef countText;

        @MQBindElement(m.query.R.id.ucrop)
        ElementRef updateText;

        @MQBindElement(R.id.tv_gold_coin)
        ElementRef excerptText;

        @MQBindElement(R.id.ll_main_box)
        ElementRef divider;

        @MQBindElement(R.id.ll_next)
        ElementRef itemBox;

        @MQBindElement(R.id.iv_text)
        ElementRef coverImage;

        @MQBindElement(R.id.tv_wen)
        ElementRef typeText;

        public ArticleHolder(View itemView) {
            super(itemView);
        }
    }
}
