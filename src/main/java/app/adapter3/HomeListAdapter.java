/*
 * Binds posts as course rows. Every row is labelled as a course with a learning count, whatever
 * the post's type, and a tap always opens the lesson player with the post id.
 */
package app.adapter3;

import android.view.View;

import com.valsanor.gtedu.R;

import app.element.ElementRef;
import app.model.Post;
import app.ui.BaseActivity;
import app.ui.LessonPlayerActivity;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

/**
 * Video course rows; a row opens the lesson player.
 */
public class HomeListAdapter extends MQRecyclerViewAdapter<HomeListAdapter.HomeListHolder, Post> {

    public HomeListAdapter(MQManager $) {
        super($);
    }

    @Override
    public int onLayout() {
        return R.layout.yh_adapter_lesson_list;
    }

    @Override
    public void onBind(HomeListHolder holder, int i, final Post course) {
        // The divider shows only on the first row, and this adapter has no flag to hide it.
        holder.divider.visible(i == 0 ? View.VISIBLE : View.GONE);
        holder.titleText.text(course.getTitle());
        holder.excerptText.text(course.getExcerpt());
        holder.coverImage.loadImageFadeIn(course.getImage());
        holder.updateText.text(course.getUpdateTime() + " 更新");
        holder.typeText.text("课程");
        holder.countText.text(course.getHits() + " 次学习");
        // The listener captures the final course, so a recycled row opens the post it currently
        // shows.
        holder.itemBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                // The host activity is read at click time and must be a BaseActivity.
                LessonPlayerActivity.launch($.getActivity(BaseActivity.class), course.getPostId());
            }
        });
    }

    public static class HomeListHolder extends MQRecyclerViewHolder {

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

        public HomeListHolder(View itemView) {
            super(itemView);
        }
    }
}
