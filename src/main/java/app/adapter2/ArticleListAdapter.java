/*
 * Adapts posts to list rows and can prepend a header view at position 0. With a header,
 * getItemCount adds one, getItemViewType marks position 0, and onCreateViewHolder wraps the header
 * view. onBindViewHolder then skips position 0 and shifts every other position back by one before
 * the base binds it, so data indices stay zero-based. Each row's labels and click target depend on
 * the post type: video, resource, or article.
 */
package app.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valsanor.gtedu.R;

import app.activity.ArticleDetailActivity;
import app.activity.BaseActivity;
import app.activity.LessonHelper;
import app.activity.ResourceDetailActivity;
import app.element.ViewElement;
import app.model.Post;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

/**
 * Post list rows, with an optional header view above them; a row opens the screen of its post type.
 */
public class ArticleListAdapter extends MQRecyclerViewAdapter<ArticleListAdapter.ArticleListHolder, Post> {

    /**
     * Any value other than 0, which all post rows use, tells the header row apart.
     */
    static final int TYPE_HEADER = 1;

    boolean hideTag;

    boolean hideType;

    int type;

    /**
     * Null means there is no header row.
     */
    MQElement headerElement;

    public ArticleListAdapter(MQManager $) {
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

    /**
     * headerElement must be non-null, since its view is read at once. The RecyclerView layout
     * params make the header fill the width and wrap its height, and notifyDataSetChanged makes
     * the list recount its rows.
     */
    public void setHeaderElement(MQElement headerElement) {
        this.headerElement = headerElement;
        headerElement.toView().setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        notifyDataSetChanged();
    }

    public MQElement getHeaderElement() {
        return headerElement;
    }

    @Override
    public int getItemCount() {
        // Example: 3 posts plus a header give 4 rows.
        return super.getItemCount() + (headerElement != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return headerElement != null && position == 0 ? TYPE_HEADER : 0;
    }

    @Override
    public ArticleListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header holder reuses headerElement's own view instead of inflating the row
            // layout.
            return new ArticleListHolder(headerElement.toView());
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ArticleListHolder holder, int position) {
        // Example with a header and 3 posts: position 0 is left unbound, and position 2 binds data
        // index 1.
        if (headerElement == null) {
            super.onBindViewHolder(holder, position);
        } else if (position > 0) {
            super.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public int onLayout() {
        return R.layout.yh_adapter_lesson_list;
    }

    @Override
    public void onBind(ArticleListHolder holder, int position, final Post post) {
        // mainBox shows only for the first row passed in, unless hideTag is set.
        holder.mainBox.visible((position == 0) && !hideTag ? View.VISIBLE : View.GONE);
        holder.titleText.text(post.getTitle());
        holder.excerptText.text(post.getExcerpt());
        holder.coverImage.loadImageFadeIn(post.getImage());
        holder.updateText.text(post.getUpdateTime() + " 更新");
        holder.typeText.visible(hideType ? View.GONE : View.VISIBLE);
        // isVideo is tested before isResource, and any other post is treated as an article. For
        // articles, the update text set above is replaced by the publish time.
        if (post.isVideo()) {
            holder.countText.text(post.getHits() + " 次学习");
            holder.typeText.text("课程");
        } else if (post.isResource()) {
            holder.countText.text(post.getHits() + " 次下载");
            holder.typeText.text("秘籍");
        } else {
            holder.updateText.text("发布于 " + post.getPublishedTime());
            holder.typeText.text("攻略");
            holder.countText.text(post.getHits() + " 次阅读");
        }
        holder.itemLayout.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                // The host activity is read at click time and must be a BaseActivity.
                BaseActivity activity = $.getActivity(BaseActivity.class);
                if (post.isVideo()) {
                    LessonHelper.start(activity, post.getPostId());
                } else if (post.isResource()) {
                    ResourceDetailActivity.launch(activity, post.getPostId());
                } else {
                    ArticleDetailActivity.startArticleDetail(activity, post.getPostId());
                }
            }
        });
    }

    public static class ArticleListHolder extends MQRecyclerViewHolder {

        @MQBindElement(R.id.tv_weixin)
        ViewElement titleText;

        @MQBindElement(R.id.tv_download_count)
        ViewElement countText;

        @MQBindElement(m.query.R.id.ucrop)
        ViewElement updateText;

        @MQBindElement(R.id.tv_gold_coin)
        ViewElement excerptText;

        @MQBindElement(R.id.ll_main_box)
        ViewElement mainBox;

        @MQBindElement(R.id.ll_next)
        ViewElement itemLayout;

        @MQBindElement(R.id.iv_text)
        ViewElement coverImage;

        @MQBindElement(R.id.tv_wen)
        ViewElement typeText;

        public ArticleListHolder(View itemView) {
            super(itemView);
        }
    }
}
