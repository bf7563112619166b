/*
 * Binds comments into rows with an avatar, a nickname, the comment text and a row of colored tags
 * built from a comma-separated tag string. Each tag code from "1" to "6" gives an inflated tag
 * view its own background color and label. The container is cleared and hidden first, and shown
 * again only when the tag string isn't blank. The last row's bottom margin is set to zero so the
 * list has no trailing gap.
 */
package app.adapter2;

import android.view.View;

import com.lihang.ShadowLayout;
import com.valsanor.gtedu.R;

import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.model.Comment;

public class VipAdapter extends MQRecyclerViewAdapter<VipAdapter.VipHolder, Comment> {

    public VipAdapter(MQManager query) {
        super(query);
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_vip;
    }


    @Override
    public void onBind(VipHolder holder, int position, Comment item) {
        holder.iconImage.loadImage(item.getAvatar());
        holder.titleText.text(item.getNickname());
        holder.descText.text(item.getText());
        // Clearing and hiding first matters because holders are reused. Without it, tags from an
        // earlier comment would pile up, or an empty container would stay visible.
        holder.tagContainer.removeAllChild();
        holder.tagContainer.visible(View.GONE);

        String tags = item.getTags();
        if ($.util().str().isNotBlank(tags)) {
            // Example: "1,3" yields two tag views, the first with code 1's color and label and the
            // second with code 3's. A piece that matches no code is still added, keeping the
            // layout's own look and text.
            String[] tagList = tags.split(",");
            for (String tag : tagList) {
                MQElement tagElement = $.layoutInflateResId(R.layout.view_vip_user_comment_tag);
                final MQElement shadowLayout = tagElement.find(R.id.ssdk_sina_web_title_id);
                final MQElement tagText = tagElement.find(R.id.tv_privacy);
                if (tag.equals("1")) {
                    shadowLayout.toView(ShadowLayout.class).setLayoutBackground($.util().color().parse("#d27d15"));
                    tagText.text("识别表格");
                }
                if (tag.equals("2")) {
                    shadowLayout.toView(ShadowLayout.class).setLayoutBackground($.util().color().parse("#1dca8b"));
                    tagText.text("编辑表格");
                }
                if (tag.equals("3")) {
                    shadowLayout.toView(ShadowLayout.class).setLayoutBackground($.util().color().parse("#0c70c7"));
                    tagText.text("学习课程");
                }
                if (tag.equals("4")) {
                    shadowLayout.toView(ShadowLayout.class).setLayoutBackground($.util().color().parse("#dd408a"));
                    tagText.text("表格模板");
                }
                if (tag.equals("5")) {
                    shadowLayout.toView(ShadowLayout.class).setLayoutBackground($.util().color().parse("#ffe013"));
                    tagText.text("打印表格");
                }
                if (tag.equals("6")) {
                    shadowLayout.toView(ShadowLayout.class).setLayoutBackground($.util().color().parse("#1149e9"));
                    tagText.text("资源下载");
                }
                holder.tagContainer.add(tagElement);
            }
            holder.tagContainer.visible(View.VISIBLE);
        }


        // position is zero-based, so only the last row has a rowNumber equal to the data size.
        // With 3 items, position 2 gets margin 0, while positions 0 and 1 get the common_space
        // dimension.
        int rowNumber = position + 1;
        if (rowNumber == getDataSize()) {
            holder.itemLayout.marginBottom(0);
        } else {
            holder.itemLayout.marginBottom($.dimenResId(R.dimen.common_space));
        }
    }

    public static class VipHolder extends MQRecyclerViewHolder {

        @MQBindElement(R.id.ssdk_sms_id_ivSearch)
        ViewElement itemLayout;

        @MQBindElement(R.id.iv_back)
        ViewElement iconImage;

        @MQBindElement(R.id.tv_quan)
        ViewElement titleText;

        @MQBindElement(m.query.R.id.layout)
        ViewElement descText;

        @MQBindElement(m.query.R.id.xrefreshview_footer_click_textview)
        ViewElement tagContainer;


        @Override
        protected View getClickView() {
            return itemLayout.toView();
        }

        protected VipHolder() {
            super(null);
        }
    }

}
