/*
 * Binds favorite records into list rows that show a title, a description, a picture and a type
 * label. One three-way test on the Favorite decides both the label text and which detail screen
 * the picture box opens: lesson first, then file, otherwise article. The two chains stay in step
 * only if both are changed together.
 */
package app.adapter2;

import android.view.View;

import com.valsanor.gtedu.R;

import app.activity.ArticleDetailActivity;
import app.activity.BaseActivity;
import app.activity.LessonHelper;
import app.activity.ResourceDetailActivity;

import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import db.Favorite;

public class LessonSessionAdapter extends MQRecyclerViewAdapter<LessonSessionAdapter.LessonSessionHolder, Favorite> {

    public LessonSessionAdapter(MQManager query) {
        super(query);
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_lesson_session;
    }



    @Override
    public void onBind(LessonSessionHolder holder, int position, final Favorite favorite) {
        // Every field is set on each bind because holders are reused for other positions.
        holder.titleText.text(favorite.getTitle());
        holder.descriptText.text(favorite.getDescript());

        $.imageRequestManager().load(favorite.getPic()).into(holder.picImage.toImageView());
        // The listener captures this bind's favorite, so a recycled holder gets a new listener
        // pointing at its new item.
        holder.picBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                if (favorite.isLesson()) {
                    LessonHelper.start($.getActivity(BaseActivity.class), favorite.getId());
                }else if (favorite.isFile()){
                    ResourceDetailActivity.launch($.getActivity(BaseActivity.class), favorite.getId());
                }else{
                    ArticleDetailActivity.startArticleDetail($.getActivity(BaseActivity.class),favorite.getId());
                }
            }
        });

        // The label is made visible on every bind, so a recycled holder never
        // keeps it hidden.
        holder.statusText.visible(View.VISIBLE);
        // The label follows the same order as the click dispatch, so a favorite that is both
        // lesson and file shows the lesson label and opens the lesson screen.
        if (favorite.isLesson()) {
            holder.statusText.text("课程");
        } else if (favorite.isFile()) {
            holder.statusText.text("秘籍");
        } else {
            holder.statusText.text("攻略");
        }

    }

    public static class LessonSessionHolder extends MQRecyclerViewHolder {

        @MQBindElement(R.id.tv_weixin)
        ViewElement titleText;

        @MQBindElement(R.id.tv_gold_coin)
        ViewElement descriptText;
        @MQBindElement(R.id.rl_pic_box)
        ViewElement picBox;
        @MQBindElement(R.id.iv_text)
        ViewElement picImage;
        @MQBindElement(R.id.tv_wen)
        ViewElement statusText;

        protected LessonSessionHolder() {
            super(null);
        }
    }

}
