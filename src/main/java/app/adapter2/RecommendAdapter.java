/*
 * Shows products as a single-choice list. The adapter keeps one selected position, draws a check
 * icon only on that row and returns that row's product from getSelectedItem. selected starts at 0,
 * so the first row is checked until setSelect changes it.
 */
package app.adapter2;

import android.graphics.Paint;
import android.view.View;

import com.valsanor.gtedu.R;

import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.model.Product;

public class RecommendAdapter extends MQRecyclerViewAdapter<RecommendAdapter.RecommendHolder, Product> {
    int selected;
    public RecommendAdapter(MQManager query, boolean showDiscount) {
        super(query);
    }

    public Product getSelectedItem(){
        return getData(getSelect());
    }


    @Override
    public int onLayout() {
        return R.layout.adapter_recommend_item;
    }

    @Override
    public void onBind(RecommendHolder holder, final int position, final Product item) {
        // Both branches are needed because holders are reused; without the GONE branch a recycled
        // row would keep the check icon.
        if(position==getSelect()){
            holder.checkIcon.visible(View.VISIBLE);
        }else{
            holder.checkIcon.visible(View.GONE);
        }
        holder.titleText.text(item.getProductName());
        holder.priceText.text("￥"+item.getCost());
        holder.imageView.loadImageFadeIn(item.getImage());
        holder.oldPriceText.text("￥"+item.getOldCost());
        // The strike-through flag is ORed into the existing paint flags, so other flags are kept.
        // Repeating this on a rebind leaves the flags unchanged.
        holder.oldPriceText.toTextView().setPaintFlags(holder.oldPriceText.toTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    public int getSelect(){
        return selected;
    }

    /**
     * Redraws every row via notifyDataSetChanged, so the old row loses its check and the new one
     * gains it.
     */
    public void setSelect(int selected){
        this.selected = selected;
        notifyDataSetChanged();
    }

    public static class RecommendHolder extends MQRecyclerViewHolder {

        @MQBindElement(R.id.iv_click)
        ViewElement checkIcon;

        @MQBindElement(R.id.iv_check)
        ViewElement imageView;

        @MQBindElement(R.id.tv_privacy)
        ViewElement titleText;

        @MQBindElement(R.id.tv_tip)
        ViewElement priceText;

        @MQBindElement(R.id.tv_resource)
        ViewElement oldPriceText;
        @MQBindElement(R.id.rl_taobao_loading)
        ViewElement loadingLayout;

        @Override
        protected View getClickView() {
            return loadingLayout.toView();
        }

        protected RecommendHolder() {
            super(null);
        }
    }

}
