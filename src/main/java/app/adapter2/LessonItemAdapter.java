/*
 * Shows locally stored viewing records in a recycler list. Each row has the record's title, a
 * session.item label with the position watched up to, and a cover image with rounded corners.
 * Records come from the data source set on the adapter, and nothing here changes them.
 */
package app.adapter2;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQCornersTransformation;
import m.query.main.optimize.MQRecyclerViewAdapter;

import com.bumptech.glide.request.RequestOptions;
import db.LocalRecord;
import app.util.TimeFormatter;
import app.element.ViewElement;

public class LessonItemAdapter extends MQRecyclerViewAdapter<LessonItemAdapter.LessonItemHolder, LocalRecord> {

    public LessonItemAdapter(MQManager $) {
        super($);
    }

    @Override
    public void onBind(LessonItemHolder holder, int position, final LocalRecord item) {

        holder.titleText.text(item.getTitle());
        // getCurrTime is in seconds and TimeFormatter takes milliseconds: 75 becomes 75000. Session 2, item 3 gives a label starting "2.3".
        holder.nameText.text($.util().str().format("{0}.{1}{2} 观看至{3}", item.getSession(), item.getItem(), item.getItemTitle(), TimeFormatter.format((int) (item.getCurrTime() * 1000))));

        // Glide RequestOptions that crop the image to the view and round its corners, with the
        // radius taken from $.px(4).
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new MQCornersTransformation($.getContext(), $.px(4)));

        // The image is loaded through the manager's image request manager into the cover element
        // viewed as an ImageView.
        $.imageRequestManager().load(item.getImage()).apply(options).into(holder.coverImage.toImageView());
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_lesson_item;
    }

    public static class LessonItemHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.tv_weixin)
        ViewElement titleText;
        @MQBindElement(R.id.tv_name)
        ViewElement nameText;
        @MQBindElement(R.id.iv_text)
        ViewElement coverImage;

        protected LessonItemHolder() {
            super(null);
        }
    }
}
