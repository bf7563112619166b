/*
 * Binds Post items into banner cards showing a title, a cover, a type tag (only when showTag is
 * set), a count line and an action caption. Each visual choice and the click target follow the
 * same branch order: video, then resource, then product, and anything else counts as an article. A
 * post flagged as more than one type therefore takes the first match. Both the logo and the whole
 * card share one listener. That listener logs a stat event for non-articles and opens the matching
 * detail screen, and it requires the host activity to be a BaseActivity.
 */
package app.adapter3;

import android.view.View;

import com.valsanor.gtedu.R;

import app.ui.ArticleDetailActivity;
import app.ui.BaseActivity;
import app.ui.GoodsDetailActivity;
import app.ui.LessonDetailActivity;
import app.ui.LessonPlayerActivity;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.model.AppConfig;
import app.model.Post;
import app.request.alt.AltServiceFactory;
import app.element.ElementRef;

public class BannerAdapter extends MQRecyclerViewAdapter<BannerAdapter.BannerViewHolder, Post> {

	/**
	 * Starts false, so tags stay hidden until setShowTag(true). Rows already on screen only change
	 * once they are bound again.
	 */
	boolean showTag = false;

	public static class BannerViewHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {
		@MQBindElement(R.id.tv_download_score)
		ElementRef countText;
		@MQBindElement(R.id.tv_next_button)
		ElementRef actionText;
		@MQBindElement(m.query.R.id.uniform)
		ElementRef tagText;
		@MQBindElement(m.query.R.id.ucrop_photobox)
		ElementRef titleText;
		@MQBindElement(R.id.main)
		ElementRef container;
		@MQBindElement(R.id.iv_logo)
		ElementRef logo;
		@MQBindElement(R.id.iv_locked)
		ElementRef cover;

		protected BannerViewHolder() {
			super(null);
		}
	}

	public BannerAdapter(MQManager $) {
		super($);
	}

	@Override
	public void onBind(BannerViewHolder $view, int $pos, final Post post) {

		$view.titleText.text(post.getShortTitle());

		if (showTag) {
			$view.tagText.visible(View.VISIBLE);
			if (post.isVideo()) {
				$view.countText.text(post.getHits() + " 人已学");
				$view.tagText.text("课程");
			} else if (post.isResource()) {
				$view.countText.text(post.getHits() + " 人下载");
				$view.tagText.text("秘籍");
			} else if(post.isProduct())	{
				$view.countText.text(post.getHits() + " 人浏览");
				$view.tagText.text("商品");
			}else {
				$view.countText.text(post.getHits() + " 人阅读");
				$view.tagText.text("攻略");
			}
		} else {
			// GONE rather than INVISIBLE, so a hidden tag takes no room in the card.
			$view.tagText.visible(View.GONE);
		}

		$view.cover.loadImageFadeIn(post.getImage());

		// A fresh listener is built on each bind and captures this bind's post. A recycled row
		// therefore always opens the post it currently shows.
		MQElement.MQOnClickListener mMQOnClickListener = new MQElement.MQOnClickListener() {

			@Override
			public void onClick(MQElement $e) {

				if (post.isVideo()) {
					AltServiceFactory.create($).statService().recordEvent("14", "点击首页推荐课程");
					LessonPlayerActivity.launch($.getActivity(BaseActivity.class), post.getPostId());
				} else if (post.isResource()) {
					AltServiceFactory.create($).statService().recordEvent("15", "点击首页精选秘籍");
					LessonDetailActivity.start($.getActivity(BaseActivity.class), post.getPostId());
				} else if (post.isProduct()) {
					AltServiceFactory.create($).statService().recordEvent("1010", "点击首页精选商品");
					GoodsDetailActivity.start($.getActivity(BaseActivity.class),post.getPostId());
				} else {
					ArticleDetailActivity.start($.getActivity(BaseActivity.class), post.getPostId());
				}
			}
		};
		
		// The config is fetched on every bind. A null config is treated like review mode, so the
		// plain "免费" caption is shown. Only a non-null config whose isReview() is false shows the
		// VIP or limited-time wording.
		AppConfig config = AltServiceFactory.create($).appSettings().getConfig();

		// This block runs for every post whatever showTag is, after the tag branch, so its count
		// text is the one displayed. For example, a video with 12 hits shows "12 次学习".
		if (post.isVideo()) {
			$view.actionText.text((config!=null && !config.isReview()) ? "限时免费试学" : "免费在线学习");
			$view.countText.text(post.getHits() + " 次学习");
		} else if (post.isResource()) {
			$view.actionText.text((config!=null && !config.isReview()) ? "VIP免费下载" : "免费下载资源");
			$view.countText.text(post.getHits() + " 次下载");
		} else if (post.isProduct()) {
			$view.actionText.text( "领券享优惠");
			$view.countText.text(post.getHits() + " 次浏览");
		}else {
			// Articles get an empty caption so that a recycled row never keeps the caption of a
			// previous post.
			$view.actionText.text("");
			$view.countText.text(post.getHits() + " 次阅读");
		}

		 $view.logo.click(mMQOnClickListener);
		 $view.container.click(mMQOnClickListener);
	}

	@Override
	public int onLayout() {
		return R.layout.banner;
	}

	/**
	 * Only stores the flag and triggers no redraw; call it before data is bound or follow it with
	 * a notify.
	 */
	public void setShowTag(boolean $showTag) {
		showTag = $showTag;
	}

}
