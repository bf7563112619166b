/*
 * Shows a list of Section items, each with its name and a nested list of lessons. On every bind a
 * new SessionAdapter is built and given the 1-based section number and the section's items. It is
 * then attached, together with a new LinearLayoutManager, to the row's inner RecyclerView. The
 * nested rows are therefore titled "section.item".
 */
package app.adapter3;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.model.Section;
import app.element.ElementRef;

public class MyResourceAdapter extends MQRecyclerViewAdapter<MyResourceAdapter.MyResourceViewHolder, Section> {

	public static class MyResourceViewHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {
		@MQBindElement(R.id.tv_qq)
		ElementRef titleText;
		@MQBindElement(R.id.scalePhotoView)
		ElementRef recycler;
		@MQBindElement(R.id.loading)
		ElementRef divider;

		protected MyResourceViewHolder() {
			super(null);
		}
	}

	public MyResourceAdapter(MQManager $) {
		super($);
	}

	@Override
	public void onBind(MyResourceViewHolder $view, int $pos, Section $data) {
		// The divider sits above every section except the first, because position 0 hides it.
		$view.divider.visible($pos == 0 ? View.GONE : View.VISIBLE);
		SessionAdapter mSessionAdapter = new SessionAdapter($);
		// Position 0 becomes session 1, which matches the numbers shown in lesson titles and
		// passed to play.
		mSessionAdapter.setSession($pos + 1);
		mSessionAdapter.setDataSource($data.getItems());
		// The adapter is set before the layout manager, and the data is notified after both, so
		// the nested list draws with the new items.
		$view.recycler.toRecycleView().setAdapter(mSessionAdapter);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager($.getContext());
		$view.recycler.toRecycleView().setLayoutManager(mLayoutManager);
		mSessionAdapter.notifyDataSetChanged();
		$view.titleText.text($data.getName());
	}

	@Override
	public int onLayout() {
		return R.layout.adapter_my_resource;
	}

}
