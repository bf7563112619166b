/*
 * Shows the daily coin tasks and, when the server returns any, a separate list of new-user tasks.
 * Each list is a vertical RecyclerView with its own TaskAdapter. onInit opens one loading overlay
 * and starts both requests back to back; each callback closes the overlay, so it disappears with
 * whichever reply comes first. A failed reply from either request shows its message and closes the
 * page. updateUserGold reloads the gold-info view without touching the task lists.
 */
package app.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsanor.gtedu.R;
import com.valsanor.psedu.main.view.GoldInfoView;

import java.util.List;

import app.adapter2.TaskAdapter;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import app.response.v7.ApiResponse;
import app.contract.v7.TaskService;

public class CoinTaskActivity extends RatingActivity {

	TaskService taskService;

	@MQBindElement(R.id.rv_my_resource)
	ViewElement taskListView;

	@MQBindElement(m.query.R.id.glide_custom_view_target_tag)
	ViewElement goldInfoView;

	@MQBindElement(R.id.ll_play_previous)
	ViewElement newUserLayout;

	@MQBindElement(m.query.R.id.scrollIndicatorUp)
	ViewElement newUserListView;

	TaskAdapter taskAdapter;

	TaskAdapter newUserAdapter;

	public static void launch(BaseActivity activity) {
		activity.startActivityAnimate(CoinTaskActivity.class);
	}

	/**
	 * Records the same page event "500" as onInit, so a visit logs it on entry and on exit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceFactory.create($).statService().trackPage("500", "点击收藏页面内容");
	}

	@Override
	protected void onInit() {
		ServiceFactory.create($).statService().trackPage("500", "点击收藏页面内容");

		showNavBar("做任务，赢金币", true);

		taskService = ServiceFactory.create($).taskService();

		$.openLoading();
		taskService.loadDailyTasks(new ApiCallback() {

			@Override
			public void onResult(ApiResponse response) {
				$.closeLoading();

				if (response.isSuccess()) {
					taskAdapter = new TaskAdapter($);
					taskAdapter.setDataSource(response.getData(List.class));
					taskListView.toView(RecyclerView.class).setAdapter(taskAdapter);

					LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());
					taskListView.toView(RecyclerView.class).setLayoutManager(linearLayoutManager);
					taskListView.toView(RecyclerView.class).setNestedScrollingEnabled(false);
				} else {
					$.toast(response.getMessage());
					finish();
				}
			}
		});

		// Started without waiting for the daily-task reply, so the two requests run side by side.
		updateNewUserTask();
	}

	@Override
	protected int onLayout() {
		return R.layout.activity_coin_task;
	}

	/**
	 * Can be called again to rebuild the new-user list; each call replaces newUserAdapter with a
	 * new adapter over the latest reply.
	 */
	public void updateNewUserTask() {
		taskService.loadNewUserTasks(new ApiCallback() {

			@Override
			public void onResult(ApiResponse response) {
				$.closeLoading();

				if (response.isSuccess()) {

					List taskItems = response.getData(List.class);

					// A null or empty reply hides the whole new-user section with GONE, so it
					// takes no space. Any item makes the section visible again.
					if (taskItems != null && taskItems.size() > 0) {
						newUserLayout.visible(View.VISIBLE);
						newUserAdapter = new TaskAdapter($);
						newUserAdapter.setDataSource(taskItems);
						newUserListView.toView(RecyclerView.class).setAdapter(newUserAdapter);

						LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());
						newUserListView.toView(RecyclerView.class).setLayoutManager(linearLayoutManager);
						newUserListView.toView(RecyclerView.class).setNestedScrollingEnabled(false);
					} else {
						newUserLayout.visible(View.GONE);
					}
				} else {
					$.toast(response.getMessage());
					finish();
				}
			}
		});
	}

	public void updateUserGold() {
		goldInfoView.toView(GoldInfoView.class).reload();
	}
}
