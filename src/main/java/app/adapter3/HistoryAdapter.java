/*
 * Plain RecyclerView adapter over a caller-supplied list of Post items. Each row shows a title, an
 * excerpt and an optional cover, and tapping the card opens TipDetailActivity for that post. The
 * list is kept by reference, so addDatas and the caller edit the same list. Nothing here calls
 * notify after a change, so the caller must. getItemCount and getItem treat a null list as empty.
 */
package app.adapter3;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsanor.gtedu.R;

import java.util.List;

import app.model.Post;
import app.ui.TipDetailActivity;
import m.query.main.MQManager;
import m.query.widget.base.MQImageView;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

	/**
	 * Created once from the constructor's context and reused for every row.
	 */
	private LayoutInflater inflater;
	private List<Post> items;
	Context context;

	public static class HistoryViewHolder extends RecyclerView.ViewHolder {
		TextView titleText;
		TextView subtitleText;
		MQImageView cover;
		CardView card;

		/**
		 * The views are looked up once per holder, so binding never searches the view tree again.
		 */
		HistoryViewHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(m.query.R.id.ucrop_photobox);
			subtitleText = itemView.findViewById(R.id.tv_kt_vip);
			cover = itemView.findViewById(R.id.iv_icon_left);
			card = itemView.findViewById(m.query.R.id.action0);
		}
	}

	public HistoryAdapter(Context context, List<Post> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}

	/**
	 * 获取一个元素
	 * 
	 * @param $position 索引
	 * @return 这个元素，索引超出范围时返回 null
	 */
	public Post getItem(int $position) {
		// size < position + 1 means position >= size. For example, size 3 with position 3 returns
		// null. Negative positions are not checked and go straight to items.get.
		if (items == null || items.size() < $position + 1)
			return null;
		return items.get($position);
	}

	/**
	 * 添加数据
	 * 
	 * @param item 数据
	 */
	public void addDatas(List<Post> item) {

		// With a null list nothing is added. Otherwise the items are appended in place, with no
		// notify call.
		if (items != null)
			items.addAll(item);
	}

	@Override
	public void onBindViewHolder(final HistoryViewHolder holder, final int position) {

		// A new MQManager wrapping the adapter's context is built on each bind. It serves the
		// click, the visibility changes and the image load.
		final MQManager $ = new MQManager(context);
		// Any exception while binding, such as a null post in the list, hides the cover and is
		// printed rather than stopping the list.
		try {
			final Post item;
			item = items.get(position);

			holder.titleText.setText(item.getTitle());
			holder.subtitleText.setText(item.getExcerpt());

			holder.card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TipDetailActivity.launch($, item);
				}
			});
			// Hiding the cover first means a recycled row never keeps showing the previous cover.
			$.element(holder.cover).visible(View.GONE);
			// Only a non-blank image path shows and loads the cover. A blank path keeps it hidden.
			if ($.util().str().isNotBlank(item.getImage())) {
				$.element(holder.cover).visible(View.VISIBLE);
				$.element(holder.cover).loadImageFadeIn(item.getImage());
			}else{
				$.element(holder.cover).visible(View.GONE);
			}

		} catch (Exception e) {
			$.element(holder.cover).visible(View.GONE);
			e.printStackTrace();
		}

	}

	@Override
	public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// attachToRoot is false because the RecyclerView adds the row itself; parent is passed so
		// the row gets matching layout params.
		return new HistoryViewHolder(inflater.inflate(R.layout.adapter_lesson_play_history, parent, false));
	}

	/**
	 * 获取元素个数
	 * 
	 * @return 返回个数
	 */
	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}
}
