/*
 * Shows sections as rows, each holding its own nested list of lessons. Every bind builds a fresh
 * EpisodeAdapter for the section, numbers it by row position plus one and hands it the section's
 * items. That adapter is then attached, with a vertical linear layout, to the row's inner recycler
 * view.
 */
package app.adapter2;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.model.Section;
import app.element.ViewElement;

public class PlayHistoryAdapter extends MQRecyclerViewAdapter<PlayHistoryAdapter.PlayHistoryHolder, Section> {

    public PlayHistoryAdapter(MQManager $) {
        super($);
    }

    @Override
    public void onBind(PlayHistoryHolder holder, int position, final Section chapter) {
        // The view is hidden for the first row and shown for every later row, for example
        // positions 1, 2 and 3.
        holder.loadingView.visible(position == 0 ? View.GONE : View.VISIBLE);

        EpisodeAdapter episodeAdapter = new EpisodeAdapter($);
        // Row 0 becomes section 1, so its lessons are labelled 1.1, 1.2 and so on.
        episodeAdapter.setSession(position + 1);
        episodeAdapter.setDataSource(chapter.getItems());
        holder.episodeList.toRecycleView().setAdapter(episodeAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
        holder.episodeList.toRecycleView().setLayoutManager(layoutManager);

        // Tells the new adapter to draw the items it was just given.
        episodeAdapter.notifyDataSetChanged();

        holder.chapterNameText.text(chapter.getName());
    }

    public static class PlayHistoryHolder extends MQRecyclerViewHolder {
        @MQBindElement(R.id.rv_recommends)
        ViewElement episodeList;
        @MQBindElement(R.id.tv_orderid)
        ViewElement chapterNameText;
        @MQBindElement(R.id.loading)
        ViewElement loadingView;

        protected PlayHistoryHolder() {
            super(null);
        }
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_lesson_play_history;
    }
}
