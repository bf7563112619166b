/*
 * Binds comments to rows. On each bind it rebuilds the tag chips from a comma-separated string and
 * drops the bottom margin of the last row.
 */
package app.adapter3;

import android.view.View;

import com.valsanor.gtedu.R;

import app.element.ElementRef;
import app.model.Comment;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

/**
 * Comments of VIP buyers: avatar, name, text and a chip for each comma-separated tag.
 */
public class CommentAdapter extends MQRecyclerViewAdapter<CommentAdapter.CommentHolder, Comment> {

    public CommentAdapter(MQManager $) {
        super($);
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_vip;
    }

    @Override
    public void onBind(CommentHolder holder, int position, Comment item) {
        holder.avatar.loadImage(item.getAvatar());
        holder.nameText.text(item.getNickname());
        holder.contentText.text(item.getText());
        // Recycled rows still hold the previous comment's chips, so the box is emptied and hidden
        // before new chips are added.
        holder.tagBox.removeAllChild();
        holder.tagBox.visible(View.GONE);
        if ($.util().str().isNotBlank(item.getTags())) {
            // Example: tags "a,b" give two chips, while a blank string leaves the box hidden.
            // Empty pieces, as in "a,,b", still get a chip.
            for (String tag : item.getTags().split(",")) {
                MQElement tagElement = $.layoutInflateResId(R.layout.view_vip_user_comment_tag);
                tagElement.find(R.id.tv_privacy).text(tag);
                holder.tagBox.add(tagElement);
            }
            holder.tagBox.visible(View.VISIBLE);
        }
        // The last row has no bottom margin.
        if (position + 1 == getDataSize()) {
            holder.item.marginBottom(0);
        } else {
            // Resetting the margin on every other row matters because a recycled former last row
            // would otherwise keep 0. With 5 comments, positions 0 to 3 get common_space and
            // position 4 gets 0.
            holder.item.marginBottom($.dimenResId(R.dimen.common_space));
        }
    }

    public static class CommentHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.ssdk_sms_id_ivSearch)
        ElementRef item;
        @MQBindElement(R.id.iv_back)
        ElementRef avatar;
        @MQBindElement(R.id.tv_quan)
        ElementRef nameText;
        @MQBindElement(m.query.R.id.layout)
        ElementRef contentText;
        @MQBindElement(m.query.R.id.xrefreshview_footer_click_textview)
        ElementRef tagBox;

        public CommentHolder(View view) {
            super(view);
        }
    }
}
