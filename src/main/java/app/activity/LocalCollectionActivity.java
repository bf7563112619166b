/*
 * Lists the favorites stored on the device in a vertical list under a titled bar, or shows the
 * empty view instead when there are none. The list is read once in onInit.
 */
package app.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valsanor.gtedu.R;

import java.util.List;

import app.adapter2.LessonSessionAdapter;
import db.Favorite;
import app.element.ViewElement;

import m.query.annotation.MQBindElement;

public class LocalCollectionActivity extends BaseActivity {

    @MQBindElement(R.id.tv_lesson_detail_title)
    ViewElement emptyView;

    @MQBindElement(m.query.R.id.scale_scroll_wheel)
    ViewElement listView;

    LessonSessionAdapter adapter;

    @Override
    protected void onInit() {
        showNavBar("收藏", true);

        List<Favorite> items = Favorite.get();

        if (items == null || items.size() == 0) {
            emptyView.visible(View.VISIBLE);
            listView.visible(View.GONE);
        }
        else {
            emptyView.visible(View.GONE);
            listView.visible(View.VISIBLE);
        }

        // The adapter is attached even when the list is empty or null, so the list view always has
        // one.
        adapter = new LessonSessionAdapter($);
        adapter.setDataSource(items);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        listView.toRecycleView().setLayoutManager(linearLayoutManager);
        listView.toRecycleView().setAdapter(adapter);
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_local_collection;
    }
}
