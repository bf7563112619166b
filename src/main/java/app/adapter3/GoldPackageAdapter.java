/*
 * Shows purchasable Product packages as a single-choice list. Each row has a name, an icon, the
 * current price, a struck-through old price and a mark on the row whose position equals the stored
 * selection. setSelect stores the index and redraws every row, and getSelectedItem reads the
 * product at that index. Clicks are taken from the container view returned by getClickView.
 */
package app.adapter3;

import android.graphics.Paint;
import android.view.View;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.model.Product;
import app.element.ElementRef;

public class GoldPackageAdapter extends MQRecyclerViewAdapter<GoldPackageAdapter.GoldPackageViewHolder, Product> {

	/**
	 * Index of the chosen row. As an int field it starts at 0, so the first product counts as
	 * selected until setSelect is called.
	 */
	int selected;


	public static class GoldPackageViewHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {
		@MQBindElement(R.id.tv_recharge_coin)
		ElementRef nameText;
		@MQBindElement(R.id.iv_collection)
		ElementRef icon;
		@MQBindElement(R.id.tv_type)
		ElementRef priceText;
		@MQBindElement(R.id.iv_desp)
		ElementRef selectedMark;
		@MQBindElement(m.query.R.id.tv_tab_title)
		ElementRef originalPriceText;
		@MQBindElement(R.id.rl_user_info)
		ElementRef container;

		@Override
		protected View getClickView() {
			return container.toView();
		}

		protected GoldPackageViewHolder() {
			super(null);
		}

	}

	public GoldPackageAdapter(MQManager $, boolean v) {
		super($);
	}

	public Product getSelectedItem() {
		return getData(getSelect());
	}

	@Override
	public void onBind(GoldPackageViewHolder $view, int $pos, Product $data) {
		// The mark is set both ways on every bind, because a recycled view may still show the
		// previous row's state.
		if ($pos == getSelect()) {
			$view.selectedMark.visible(View.VISIBLE);
		} else {
			$view.selectedMark.visible(View.GONE);
		}

		$view.nameText.text($data.getProductName());
		$view.priceText.text("￥" + $data.getCost());

		$view.icon.loadImageFadeIn($data.getImage());

		$view.originalPriceText.text("￥"+$data.getOldCost());
		// ORs the strike-through flag into the current flags so other paint flags survive.
		// Applying it again to a recycled view changes nothing.
		$view.originalPriceText.toTextView().setPaintFlags($view.originalPriceText.toTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		

	}

	@Override
	public int onLayout() {
		return R.layout.dialog_show;
	}

	public int getSelect() {
		return selected;
	}

	public void setSelect(int $select) {
		selected = $select;
		// Rebinding all rows removes the mark from the old row and draws it on the new one.
		notifyDataSetChanged();
	}
}
