/*
 * Lists the locally stored play history from LocalRecord.get() and opens the lesson again when a
 * row is tapped. The history is read once in onInit, so records added while this screen is open
 * appear only the next time it opens. A null or empty result shows the empty view instead of the
 * list, and no adapter is attached in that case.
 */
package app.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter2.LessonItemAdapter;
import db.LocalRecord;
import app.element.ViewElement;

import java.util.List;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.base.ServiceFactory;

public class PlayHistoryActivity extends BaseActivity {

    public static void openPlayHistory(BaseActivity activity) {

        activity.startActivityAnimate(PlayHistoryActivity.class);

    }

    @MQBindElement(R.id.screen)
    ViewElement historyListView;

    @MQBindElement(com.valsanor.gtedu.R.id.tv_read_count)
    ViewElement emptyView;

    LessonItemAdapter historyAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ServiceFactory.create($).statService().trackPage("800", "进入观看历史页面");

    }

    @Override
    protected void onInit() {

        ServiceFactory.create($).statService().trackPage("800", "进入观看历史页面");

        showNavBar("观看历史", true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        historyListView.toRecycleView().setLayoutManager(layoutManager);

        // The adapter is created on both paths but only gets data and is attached when history
        // exists.
        historyAdapter = new LessonItemAdapter($);

        List<LocalRecord> historyList = LocalRecord.get();

        if (historyList != null && historyList.size() != 0) {

            historyListView.visible(View.VISIBLE);
            emptyView.visible(View.GONE);

            historyAdapter.setDataSource(historyList);
            historyAdapter.setOnItemClickListener(new MQRecyclerViewAdapter.OnItemClickListener<LocalRecord>() {
                @Override
                public void onItemClick(int position, LocalRecord data) {

                    // Each tap logs an event, then LessonHelper.start opens the lesson by the
                    // record's id.
                    ServiceFactory.create($).statService().trackEvent("801", "点击观看历史内容");

                    LessonHelper.start(PlayHistoryActivity.this, data.getId());

                }

            });

            // Attached only after the data source and the click listener are set.
            historyListView.toView(RecyclerView.class).setAdapter(historyAdapter);

        } else {

            emptyView.visible(View.VISIBLE);
            historyListView.visible(View.GONE);

        }

    }

    @Override
    protected int onLayout() {

        return com.valsanor.gtedu.R.layout.activity_lesson_play_history;

    }

}
