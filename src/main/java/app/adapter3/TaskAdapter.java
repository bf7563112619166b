/*
 * Shows Mission rows with a name, a description, a reward line, an icon, and either a done marker
 * or an action button. The button dispatches on the mission's action string. sign_in calls the
 * task service, and on success marks the mission finished, redraws the list and refreshes the
 * user's gold. share_article only shows a hint. add_wechat copies the profile's display id and
 * offers to open a chat app. share_app opens the share dialog. store_grade starts store rating and
 * refreshes gold and tasks once it succeeds. Several branches cast the host to CoinTaskActivity or
 * BaseRatingActivity, so the adapter expects such a host.
 */
package app.adapter3;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.valsanor.gtedu.R;

import app.request.alt.AltServiceFactory;
import app.model.Mission;
import app.ui.BaseRatingActivity;
import app.ui.CoinTaskActivity;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.contract.v8.StoreGradeService;
import app.element.ElementRef;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;
import m.query.module.alert.MQAlert;

public class TaskAdapter extends MQRecyclerViewAdapter<TaskAdapter.TaskViewHolder, Mission> {

	/**
	 * Built once per adapter and shared by every row's sign-in click.
	 */
	StoreGradeService taskService = AltServiceFactory.create($).taskService();

	public static class TaskViewHolder extends MQRecyclerViewAdapter.MQRecyclerViewHolder {

		@MQBindElement(R.id.tv_recharge_coin)
		ElementRef nameText;
		@MQBindElement(R.id.tv_item_name)
		ElementRef descriptionText;
		@MQBindElement(R.id.tv_lesson_detail_author)
		ElementRef rewardText;
		@MQBindElement(R.id.btn_login_wechat)
		ElementRef actionButton;
		@MQBindElement(m.query.R.id.layout_aspect_ratio)
		ElementRef icon;
		@MQBindElement(R.id.tv_my_score)
		ElementRef scoreView;

		protected TaskViewHolder() {
			super(null);
		}

	}

	public TaskAdapter(MQManager $) {
		super($);
	}

	@Override
	public void onBind(TaskViewHolder $view, int $pos, final Mission mission) {
		$view.nameText.text(mission.getName());
		$view.descriptionText.text(mission.getDescription());

		// For example, 10 coins, rewardNumber 3 and complete 1 give "奖励  10金币/次  已完成1次". When
		// rewardNumber is 1 or less, the count part is left off.
		String text = "奖励  " + mission.getCoin() + "金币/次";
		if (mission.getRewardNumber() > 1) {
			text += "  已完成" + mission.getComplete() + "次";
		}

		$view.rewardText.text(text);

		// A finished mission hides the button and gets an empty listener, so a recycled row's old
		// handler can no longer fire.
		if (mission.isFinished()) {
			$view.scoreView.visible(View.VISIBLE);
			$view.actionButton.visible(View.GONE);
			$view.actionButton.click(new MQElement.MQOnClickListener() {

				@Override
				public void onClick(MQElement $e) {

				}
			});
		} else {
			$view.actionButton.visible(View.VISIBLE);
			$view.scoreView.visible(View.GONE);
			$view.actionButton.click(new MQElement.MQOnClickListener() {

				@Override
				public void onClick(MQElement $e) {
					// Actions are matched by exact string. An action that matches no branch does
					// nothing when tapped.
					if (mission.getAction().equals("sign_in")) {
						// The stat event is logged only inside CoinTaskActivity, but the success
						// path below casts the host to CoinTaskActivity whatever it is.
						if ($.getActivity() instanceof CoinTaskActivity) {
							AltServiceFactory.create($).statService().recordEvent("503", "点击任务页面签到");
						}

						// The loading indicator is closed as the first step of the callback, on
						// both success and failure.
						$.openLoading();
						taskService.completeTask(mission.getAction(), new ResponseCallback() {

							@Override
							public void onResult(Response response) {
								$.closeLoading();
								if (response.isSuccess()) {
									// The mission is marked finished locally and every row is
									// rebound, so this row switches to the done marker without a
									// reload.
									mission.setFinished(true);
									notifyDataSetChanged();
									$.getActivity(CoinTaskActivity.class).updateUserGold();
									$.toast("签到成功，" + mission.getCoin() + "金币奉上！");
								} else {
									$.toast(response.getMessage());
								}
							}
						});
					} else if (mission.getAction().equals("share_article")) {
						AltServiceFactory.create($).statService().recordEvent("504", "点击任务页面分享内容");
						$.alert("温馨提示：", "请在攻略、视频或者秘籍详情页，点击分享按钮，成功分享到朋友圈即可获取金币奖励！");
					} else if (mission.getAction().equals("add_wechat")) {

						// The profile's display id serves as the code. It is copied before the
						// dialog opens, so it stays on the clipboard whichever button is pressed.
						String code = AltServiceFactory.create($).accountService().getProfile().getDisplayId();
						$.clipboardText(code);
						$.confirm("激活码" + code + "已复制，请在打开微信添加微信客服好友，粘贴发送激活码即可！是否立刻跳转到微信？", new MQAlert.MQOnClickListener() {

							@Override
							public void onClick() {
								openWechat();
							}
						}, new MQAlert.MQOnClickListener() {

							@Override
							public void onClick() {

							}
						});
					} else if (mission.getAction().equals("share_app")) {
						AltServiceFactory.create($).statService().recordEvent("505", "点击任务页面分享APP");
						AltServiceFactory.create($).shareService().showShareDialog(new ResponseCallback() {

							@Override
							public void onResult(Response response) {
								// The response message is shown whatever the outcome.
								$.toast(response.getMessage());

							}
						});
					} else if (mission.getAction().equals("store_grade")) {
						AltServiceFactory.create($).statService().recordEvent("506", "点击任务页面应用评分");
						$.getActivity(BaseRatingActivity.class).goAppStoreRating();
						// The callback is registered after the rating screen is requested. On
						// success it refreshes both the gold and the new-user tasks through
						// CoinTaskActivity.
						$.getActivity(BaseRatingActivity.class).setRatingCallback(new BaseRatingActivity.RatingCallback() {

							@Override
							public void onSuccess() {
								AltServiceFactory.create($).statService().recordEvent("507", "应用评分任务成功");
								$.getActivity(CoinTaskActivity.class).updateUserGold();
								$.getActivity(CoinTaskActivity.class).updateNewUserTask();
							}

							@Override
							public void onFail() {
								AltServiceFactory.create($).statService().recordEvent("508", "应用评分任务失败");
							}
						});
					}
				}
			});
		}

		$view.icon.loadImageFadeIn(mission.getImage());
	}

	@Override
	public int onLayout() {
		return R.layout.adapter_home_entrance_item;
	}

	/**
	 * 拉起微信
	 */
	private void openWechat() {
		try {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			$.getActivity().startActivity(intent);

		} catch (ActivityNotFoundException e) {
			$.toast("检查到您手机没有安装微信，请安装后使用该功能");
		}
	}

}
