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
    public void onBind(LessonSessionHolder holder, int i, final Section chapter) {
        // The loading view is hidden only for the first session.
        holder.loadingView.visible(i == 0 ? View.GONE : View.VISIBLE);
        // A new inner adapter and layout manager are created on every bind, so a recycled holder
        // never shows the previous chapter's episodes.
        LessonItemAdapter adapter = new LessonItemAdapter($);
        // The session is one-based, matching the episode numbering that LessonItemAdapter passes
        // to play.
        final int session = i + 1;
        adapter.setSession(session);
        adapter.setDataSource(chapter.getItems());
        holder.recommendList.toRecycleView().setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
        holder.recommendList.toRecycleView().setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
        holder.orderIdText.text(chapter.getName());
    }

    @Override
    public int onLayout() {
        return R.layout.yh_adapter_lesson_session;
    }

    public static class LessonSessionHolder extends MQRecyclerViewHolder {

        @MQBindElement(com.valsanor.gtedu.R.id.rv_recommends)
        ViewElement recommendList;

        @MQBindElement(com.valsanor.gtedu.R.id.tv_orderid)
        ViewElement orderIdText;

        @MQBindElement(com.valsanor.gtedu.R.id.loading)
        ViewElement loadingView;

        protected LessonSessionHolder() {
            super(null);
        }
    }
}
