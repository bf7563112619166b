/*
 * Binds each Section into a row that holds its name and a nested vertical list of its lessons. For
 * every bind it creates a new LessonItemAdapter and gives it the row's 1-based section number and
 * the section's items. The lesson rows then use that number when they ask the player to play.
 */
package app.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valsanor.psedu.R;

import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;
import app.model.Section;

public class LessonSessionAdapter extends MQRecyclerViewAdapter<LessonSessionAdapter.LessonSessionHolder, Section> {

    public LessonSessionAdapter(MQManager $) {super($); }

    @Override
    public void onBind(LessonSessionHolder holder, int position, final Section chapter) {
        // The loading view is hidden on the first row and shown on every later row.
        holder.loadingView.visible(position == 0 ? View.GONE : View.VISIBLE);
        // A new adapter and layout manager are made on every bind, so a recycled row never keeps
        // the previous section's lessons.
        LessonItemAdapter adapter = new LessonItemAdapter($);
        // Converts the 0-based position to a 1-based section number; position 2 gives session 3.
        final int session = position + 1;
        adapter.setSession(session);
        adapter.setDataSource(chapter.getItems());
        holder.episodeList.toRecycleView().setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
        holder.episodeList.toRecycleView().setLayoutManager(layoutManager);
        // Refreshes the nested list after its data source and layout manager are in place.
        adapter.notifyDataSetChanged();
        holder.chapterNameText.text(chapter.getName());
    }

    @Override
    public int onLayout() {
        return R.layout.yh_adapter_lesson_session;
    }

    public static class LessonSessionHolder extends MQRecyclerViewHolder {

        @MQBindElement(com.valsanor.gtedu.R.id.rv_recommends)
        ViewElement episodeList;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_orderid)
        ViewElement chapterNameText;

        @MQBindElement(com.valsanor.gtedu.R.id.loading)
        ViewElement loadingView;

        protected LessonSessionHolder() {
            super(null);
        }
    }
}
