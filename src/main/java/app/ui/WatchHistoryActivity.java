/*
 * Lists locally kept watch records and opens the player for a tapped one. Records are read once
 * from LocalRecord.get() in onInit, and an empty result shows the placeholder text instead.
 * Entering and leaving the page are recorded under the same stat code in onInit and onDestroy.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import app.adapter3.LocalCollectionAdapter;
import app.element.ElementRef;
import db.LocalRecord;
import app.request.alt.AltServiceFactory;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.optimize.MQRecyclerViewAdapter;

public class WatchHistoryActivity extends BaseRatingActivity {

    public static void launch(BaseActivity activity) {
        activity.startActivityAnimate(WatchHistoryActivity.class);
    }


    @MQBindElement(com.valsanor.gtedu.R.id.tv_speed)
    ElementRef emptyText;

    @MQBindElement(R.id.scrollIndicatorUp)
    ElementRef historyList;

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_lesson_player;
    }

    LocalCollectionAdapter historyAdapter;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AltServiceFactory.create($).statService().recordPageEnd("800", "进入观看历史页面");
    }

    @Override
    protected void onInit() {

        AltServiceFactory.create($).statService().recordPage("800", "进入观看历史页面");

        showNavBar("观看历史", true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        historyList.toRecycleView().setLayoutManager(linearLayoutManager);
        // The adapter is built before the emptiness check, so it exists even when it is never
        // attached.
        historyAdapter = new LocalCollectionAdapter($);
        // With a null or empty history, only the placeholder shows, and no adapter is attached.
        List<LocalRecord> watchHistoryList = LocalRecord.get();
        if (watchHistoryList == null || watchHistoryList.size() == 0) {

            emptyText.visible(View.VISIBLE);
            historyList.visible(View.GONE);

        } else {

            emptyText.visible(View.GONE);
            historyList.visible(View.VISIBLE);
            historyAdapter.setDataSource(watchHistoryList);
            historyAdapter.setOnItemClickListener(new MQRecyclerViewAdapter.OnItemClickListener<LocalRecord>() {

                @Override
                public void onItemClick(int position, LocalRecord localRecord) {
                    AltServiceFactory.create($).statService().recordEvent("801", "点击观看历史内容");

                    // The record's id is passed as the lesson id. The player loads that course and
                    // resumes where its watch progress points, if both the chapter and the lesson
                    // number are set.
                    LessonPlayerActivity.launch(WatchHistoryActivity.this, localRecord.getId());
                }
            });

            historyList.toView(RecyclerView.class).setAdapter(historyAdapter);
        }


    }

}
