/*
 * Binds Post items into rows with a rounded cover, a title, an offer line, a count line and an
 * optional type label. The branch for each row is chosen by isVideo, then isResource, otherwise
 * article. The same order drives the click target, the tracking event and the texts. The offer
 * wording also depends on the VIP flag of the current user, read from the account service on every
 * bind. setShowTag only stores its flag and doesn't notify the adapter, so it affects only rows
 * bound afterwards.
 */
package app.adapter2;

import android.view.View;

import com.valsanor.gtedu.R;

import app.activity.ArticleDetailActivity;
import app.activity.BaseActivity;
import app.activity.LessonHelper;
import app.activity.ResourceDetailActivity;
import app.base.ServiceFactory;

import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQCornersTransformation;
import m.query.main.optimize.MQRecyclerViewAdapter;

import com.bumptech.glide.request.RequestOptions;
import app.model.Post;
import app.model.User;

public class MyResourceAdapter extends MQRecyclerViewAdapter<MyResourceAdapter.MyResourceHolder, Post> {
    /**
     * False by default, which hides the type label in typeText.
     */
    boolean showTag = false;

    public MyResourceAdapter(MQManager query) {
        super(query);
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_my_resource;
    }


    @Override
    public void onBind(MyResourceHolder holder, int position, final Post item) {
        holder.titleText.text(item.getTitle());

        // With showTag false the label is set to GONE, so it takes no space. The true branch sets
        // it back to VISIBLE because a recycled holder may still carry GONE.
        if (showTag) {
            holder.typeText.visible(View.VISIBLE);
            if (item.isVideo()) {
                holder.downloadCountText.text(item.getHits() + " 人已学");
                holder.typeText.text("课程");
            } else if (item.isResource()) {
                holder.downloadCountText.text(item.getHits() + " 人下载");
                holder.typeText.text("秘籍");
            } else {
                holder.typeText.text("攻略");
                holder.downloadCountText.text(item.getHits() + " 人阅读");
            }

        } else {
            holder.typeText.visible(View.GONE);
        }

        // The options are built on each bind, with a corner radius taken from $.px(4.0F).
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new MQCornersTransformation($.getContext(), $.px(4.0F)));

        $.imageRequestManager().load(item.getImage()).apply(options).into(holder.coverImage.toImageView());


        // One listener serves both the share icon and the whole row, so either tap opens the same
        // detail screen. Only video and resource taps send a tracking event before opening.
        final MQElement.MQOnClickListener clickListener = new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                if (item.isVideo()) {
                    ServiceFactory.create($).statService().trackEvent("14", "点击首页推荐课程");
                    LessonHelper.start($.getActivity(BaseActivity.class), item.getPostId());
                } else if (item.isResource()) {
                    ServiceFactory.create($).statService().trackEvent("15", "点击首页精选秘籍");
                    ResourceDetailActivity.launch($.getActivity(BaseActivity.class), item.getPostId());
                } else {
                    ArticleDetailActivity.startArticleDetail($.getActivity(BaseActivity.class), item.getPostId());
                }
            }
        };
        // A null user fails the non-VIP test and gets the second, free wording, so only a known
        // non-VIP user sees the VIP-oriented text. For example, a video row with no user shows the
        // free online wording.
        User userInfo = ServiceFactory.create($).accountService().getUser();
        if (item.isVideo()) {
            if (userInfo != null && !userInfo.isVip()) {
                holder.offerText.text("限时免费试学");
            } else {
                holder.offerText.text("免费在线学习");
            }
            holder.downloadCountText.text(item.getHits() + " 次学习");
        } else if (item.isResource()) {
            if (userInfo != null && !userInfo.isVip()) {
                holder.offerText.text("VIP免费下载");
            } else {
                holder.offerText.text("免费下载资源");
            }
            holder.downloadCountText.text(item.getHits() + " 次下载");
        } else {
            // Articles clear the offer text so that a recycled holder doesn't keep a video or
            // resource offer.
            holder.offerText.text("");
            holder.downloadCountText.text(item.getHits() + " 次阅读");
        }


        holder.shareIcon.click(clickListener);
        holder.mainLayout.click(clickListener);

    }


    /**
     * Rows already on screen keep their label state until they are bound again.
     */
    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }

    public static class MyResourceHolder extends MQRecyclerViewHolder {

        @MQBindElement(R.id.iv_lesson_detail_collect)
        ViewElement coverImage;

        @MQBindElement(R.id.iv_lesson_detail_share)
        ViewElement shareIcon;

        @MQBindElement(R.id.tv_weixin)
        ViewElement titleText;

        @MQBindElement(R.id.tv_download_count)
        ViewElement downloadCountText;

        @MQBindElement(R.id.tv_wen)
        ViewElement typeText;


        @MQBindElement(R.id.main)
        ViewElement mainLayout;

        @MQBindElement(R.id.tv_my_gold_num)
        ViewElement offerText;

        protected MyResourceHolder() {
            super(null);
        }
    }
}
