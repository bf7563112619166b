/*
 * Binds Favorite entries into cards with a title, a description, a cover and a type tag. Tapping
 * the card opens the lesson player, the lesson detail screen or the article screen by the
 * favorite's type, passing its id. The tag follows the same order as the click: a lesson shows
 * "课程", a file shows "秘籍" and anything else shows "攻略".
 */
package app.adapter3;

import android.view.View;

import com.valsanor.gtedu.R;

import app.ui.ArticleDetailActivity;
import app.ui.BaseActivity;
import app.ui.LessonDetailActivity;
import app.ui.LessonPlayerActivity;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import db.Favorite;
import app.element.ElementRef;

public class RecommendAdapter extends MQRecyclerViewAdapter<RecommendAdapter.RecommendViewHolder, Favorite> {



	public static class RecommendViewHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {
		@MQBindElement(m.query.R.id.ucrop_photobox)
		ElementRef titleText;
		@MQBindElement(R.id.tv_item_name)
		ElementRef descriptionText;
		@MQBindElement(R.id.iv_vip)
		ElementRef cover;
		@MQBindElement(m.query.R.id.uniform)
		ElementRef typeTag;
		@MQBindElement(R.id.rl_privacy)
		ElementRef container;

		protected RecommendViewHolder() {
			super(null);
		}
	}

	public RecommendAdapter(MQManager $) {
		super($);
	}

	@Override
	public void onBind(RecommendViewHolder $view, int $pos, final Favorite favorite) {

		$view.titleText.text(favorite.getTitle());
		$view.descriptionText.text(favorite.getDescript());
		// The cover is loaded on each bind, so a recycled card never keeps an older image.
		$view.cover.loadImageFadeIn(favorite.getPic());
		
		// A new listener is set on every bind. It replaces the one from a recycled card and
		// captures this bind's favorite.
		$view.container.click(new MQElement.MQOnClickListener() {

			@Override
			public void onClick(MQElement $e) {
				// The checks run in order, lesson before file, and anything else opens as an
				// article. The host activity must be a BaseActivity.
				if(favorite.isLesson()){
					LessonPlayerActivity.launch($.getActivity(BaseActivity.class), favorite.getId());
				}else if(favorite.isFile()){
					LessonDetailActivity.start($.getActivity(BaseActivity.class), favorite.getId());
				}else {
					ArticleDetailActivity.start($.getActivity(BaseActivity.class), favorite.getId());
				}
			}
		});

		// The tag is made visible on every bind, so a tag hidden elsewhere in a reused view shows
		// again.
		$view.typeTag.visible(View.VISIBLE);
		// The lesson check comes first, so a favorite flagged as both lesson and file is tagged
		// "课程", just as the click opens the player.
		if (favorite.isLesson()) {
			$view.typeTag.text("课程");
		} else {
			$view.typeTag.text(favorite.isFile() ? "秘籍" : "攻略");
		}
	}

	@Override
	public int onLayout() {
		return R.layout.adapter_recommend_item;
	}

}
