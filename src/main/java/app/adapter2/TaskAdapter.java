/*
 * Shows reward tasks with a name, description, reward text and image, plus either a done label or
 * an action button. What the button does depends on the task's action string. Sign-in completes
 * the task through the shared TaskService, then updates the row and the gold balance. Sharing an
 * article only shows a hint dialog, and sharing the app goes through the share service. Store
 * rating opens the app store through the host and refreshes the task screen when the rating
 * callback succeeds. The paths that reach the host activity request it as CoinTaskActivity or
 * RatingActivity.
 */
package app.adapter2;

import android.view.View;
import android.widget.ImageView;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;

import app.activity.CoinTaskActivity;
import app.activity.RatingActivity;
import app.base.ServiceFactory;
import app.model.Mission;
import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;
import app.contract.v7.TaskService;
import app.element.ViewElement;

public class TaskAdapter extends MQRecyclerViewAdapter<TaskAdapter.TaskHolder, Mission> {

    /**
     * Created once in the constructor and used only to complete the sign-in task.
     */
    TaskService taskService;

    public TaskAdapter(MQManager $) {
        super($);
        taskService = ServiceFactory.create($).taskService();
    }

    @Override
    public void onBind(TaskHolder holder, int position, final Mission item) {
        holder.nameText.text(item.getName());
        holder.descriptionText.text(item.getDescription());
        // Example: a reward of 10 coins with a reward number of 3 and 2 completions gives "奖励
        // 10金币/次  已完成2次". A task whose reward number is 1 or less shows only the per-time part.
        String goldInfo = "奖励  " + item.getCoin() + "金币/次";
        if (item.getRewardNumber() > 1) {
            goldInfo += "  已完成" + item.getComplete() + "次";
        }
        holder.rewardText.text(goldInfo);
        // A finished task shows the done label and hides the button.
        if (item.isFinished()) {
            holder.doneLabel.visible(View.VISIBLE);
            holder.actionButton.visible(View.GONE);
            // Installing an empty listener clears any handler a recycled holder may still carry
            // from an unfinished task.
            holder.actionButton.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick( MQElement $el) {

                }
            });
        } else {
            holder.actionButton.visible(View.VISIBLE);
            holder.doneLabel.visible(View.GONE);
            holder.actionButton.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick( MQElement $el) {
                    // The actions are chained with else-if, so at most one branch runs, and an
                    // unknown action does nothing.
                    if (item.getAction().equals("sign_in")) {
                        // The statistic is recorded only when the host is CoinTaskActivity, but
                        // the sign-in request is made whatever the host is.
                        if ($.getActivity() instanceof CoinTaskActivity) {
                            ServiceFactory.create($).statService().trackEvent("503", "点击任务页面签到");
                        }
                        $.openLoading();
                        taskService.completeTask(item.getAction(), new ApiCallback() {
                            @Override
                            public void onResult(ApiResponse response) {
                                $.closeLoading();
                                if (response.isSuccess()) {
                                    // Marks the item finished locally and redraws all rows, so
                                    // this row switches to the done label without the list being
                                    // reloaded.
                                    item.setFinished(true);
                                    notifyDataSetChanged();
                                    // Requests the host as CoinTaskActivity to refresh the gold
                                    // balance.
                                    $.getActivity(CoinTaskActivity.class).updateUserGold();

                                    $.toast("签到成功，" + item.getCoin() + "金币奉上！");
                                } else {
                                    $.toast(response.getMessage());
                                }
                            }
                        });

                    } else if (item.getAction().equals("share_article")) {
                        ServiceFactory.create($).statService().trackEvent("504", "点击任务页面分享内容");
                        // No request is made here; the dialog only tells the user to share from a
                        // detail page.
                        $.alert("温馨提示：", "请在攻略、视频或者秘籍详情页，点击分享按钮，成功分享到朋友圈即可获取金币奖励！");
                    } else if (item.getAction().equals("share_app")) {
                        ServiceFactory.create($).statService().trackEvent("505", "点击任务页面分享APP");
                        // The service's message is shown whatever the outcome, and the row is not
                        // updated here.
                        ServiceFactory.create($).shareService().shareApp(new ApiCallback() {
                            @Override
                            public void onResult(ApiResponse response) {
                                $.toast(response.getMessage());
                            }
                        });
                    } else if (item.getAction().equals("store_grade")) {
                        ServiceFactory.create($).statService().trackEvent("506", "点击任务页面应用评分");
                        // The rating callback is registered on the host right after the store is
                        // opened. On success it refreshes the gold balance and the new-user task;
                        // on failure it only records a statistic.
                        $.getActivity(RatingActivity.class).goAppStoreRating();
                        $.getActivity(RatingActivity.class).setRatingCallback(new RatingActivity.RatingCallback() {
                            @Override
                            public void onSuccess() {
                                ServiceFactory.create($).statService().trackEvent("507", "应用评分任务成功");
                                $.getActivity(CoinTaskActivity.class).updateUserGold();
                                $.getActivity(CoinTaskActivity.class).updateNewUserTask();
                            }

                            @Override
                            public void onFail() {
                                ServiceFactory.create($).statService().trackEvent("508", "应用评分任务失败");
                            }
                        });
                    }
                }
            });
        }
        // The image is loaded for every task, finished or not.
        ImageView imageView = holder.taskImage.toView(ImageView.class);
        $.imageRequestManager().load(item.getImage()).into(imageView);
    }

    public static class TaskHolder extends MQRecyclerViewHolder {
        @MQBindElement(m.query.R.id.label)
        ViewElement taskImage;
        @MQBindElement(R.id.tv_privacy)
        ViewElement nameText;
        @MQBindElement(R.id.tv_item_name)
        ViewElement rewardText;
        @MQBindElement(R.id.tv_gold_coin)
        ViewElement descriptionText;
        @MQBindElement(R.id.btn_do)
        ViewElement actionButton;
        @MQBindElement(R.id.tv_lesson_item_name)
        ViewElement doneLabel;

        protected TaskHolder() {
            super(null);
        }
    }

    @Override
    public int onLayout() {
        return R.layout.adapter_coin_recharge;
    }
}
