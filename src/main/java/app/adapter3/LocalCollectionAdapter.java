/*
 * Lists locally stored LocalRecord entries with a title, a cover and a progress line. The progress
 * line is built from the session, the item, the item title and the last watched position. It only
 * binds data and sets no click handling.
 */
package app.adapter3;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import db.LocalRecord;
import app.util.TimeFormatter;
import app.element.ElementRef;

public class LocalCollectionAdapter extends MQRecyclerViewAdapter<LocalCollectionAdapter.LocalCollectionViewHolder, LocalRecord> {

	public static class LocalCollectionViewHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {
		@MQBindElement(m.query.R.id.ucrop_photobox)
		ElementRef titleText;
		@MQBindElement(R.id.tv_offline_alipay)
		ElementRef watchTimeText;
		@MQBindElement(R.id.iv_vip)
		ElementRef cover;

		protected LocalCollectionViewHolder() {
			super(null);
		}
	}

	public LocalCollectionAdapter(MQManager $) {
		super($);
	}

	@Override
	public void onBind(LocalCollectionViewHolder $view, int $pos, final LocalRecord record) {

		$view.titleText.text(record.getTitle());
		// Seconds become milliseconds: a value of 75 gives 75000. There is no space between item and item title: session 2, item
		// 3, "Intro" gives "2.3Intro".
		$view.watchTimeText.text($.util().str().format("{0}.{1}{2} 观看至{3}", record.getSession(), record.getItem(), record.getItemTitle(), TimeFormatter.format((int) (record.getCurrTime() * 1000))));
		// The cover is loaded again on every bind, so a recycled row shows this record's image.
		$view.cover.loadImageFadeIn(record.getImage());
	}

	@Override
	public int onLayout() {
		return R.layout.adapter_local_collection_list;
	}

}
