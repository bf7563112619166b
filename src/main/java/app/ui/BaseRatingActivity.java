/*
 * Adds app-store rating prompts, a back-key exit policy and a shared loading-view setup on top of
 * BaseActivity. goAppStoreRating stores a timestamp when the rating reward is enabled. onResume
 * then measures how long the user was away and either asks the task service to grant the reward or
 * reports failure through the optional RatingCallback. Without a pending timestamp, onResume
 * instead feeds showRatingDialog, which throttles the in-app prompt. setRootPage and
 * setRatingOnExit choose what the back key does in onKeyDown.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valsanor.psedu.main.view.CustomLoadingView;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import app.callback.v8.ResponseCallback;
import m.query.main.MQManager;
import m.query.manager.MQProgressManager;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;

/**
 * Adds app-store rating prompts, a back-key exit policy and the custom loading view on top of
 * BaseActivity.
 */
public abstract class BaseRatingActivity extends BaseActivity {
    /**
     * When true, the back key goes to confirmFinish instead of the rating dialog, and finish uses
     * the alternate animate type.
     */
    boolean exitDirectly = false;
    /**
     * When true and exitDirectly is false, the back key opens a dialog asking for a rating before
     * leaving.
     */
    boolean ratingOnExit = false;
    /**
     * Counts showRatingDialog calls, so the prompt is only considered on every third call.
     */
    int dialogCounter = 0;
    /**
     * Time the user was sent to the store with the reward enabled; non-null means onResume must
     * check the rating result.
     */
    Calendar ratingTime;

    /**
     * Receives the outcome of a timed rating: onSuccess after the server accepts the task, onFail
     * when the user came back too quickly.
     */
    public interface RatingCallback {
        void onSuccess();

        void onFail();
    }

    RatingCallback ratingCallback;

    /**
     * Resolves a view intent for the scheme URI and returns true only when some installed activity
     * can handle it.
     */
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
    /*
     * 微信的包名为com.tencent.mm
     */

    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        // A null package list counts as not installed, and so does a list without the package.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clearing the timestamp stops the next onResume from treating the return as a rating attempt.
     */
    void clearAppStoreRating() {
        ratingTime = null;
    }

    public void closeLoading() {
        $.closeLoading();
    }

    @Override
    public void finish() {
        // Pages that take over the back key finish with a different animate type than other pages.
        if (this.exitDirectly || this.ratingOnExit) {
            setAnimateType(5);
        }
        super.finish();
    }

    public void showRatingDialog() {
        // With the counter starting at 0, calls 3, 6, 9 and so on pass the modulo check, and the
        // others return at once.
        dialogCounter += 1;
        if (dialogCounter % 3 != 0) {
            return;
        }
        // percent runs from 1 to 10 and only 10 passes the check below, so a passing call shows
        // the dialog about one time in ten, and never once the store flag says the app was rated.
        int percent = new Random().nextInt(10) % 10 + 1;
        if (percent > 9
                && !AltServiceFactory.create($).authStore().isAppStoreRated()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("应用评价：")
                    .setMessage("软件好用吗？去应用商店给一个评分吧！");
            builder.setCancelable(false);
            builder.setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goAppStoreRating();
                    AltServiceFactory.create($).authStore().setAppStoreRated(true);
                }
            });
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining restarts the count, so at least three more calls are needed before
                    // the next chance.
                    dialogCounter = 0;
                    AltServiceFactory.create($).authStore().setAppStoreRated(false);
                }
            });

            builder.show();
        }
    }

    public void goAppStoreRating() {
        // The return time is only tracked when rewards are on; otherwise any older timestamp is
        // cleared, so no reward check runs.
        if (AltServiceFactory.create($).accountService().isRatingRewardEnabled()) {
            ratingTime = $.util().date().now();
        } else {
            clearAppStoreRating();
        }
        Uri uri = Uri.parse("market://details?id=" + $.packageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The store page is opened in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityAnimate(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom loading view option is applied to a manager before super.onCreate runs.
        MQManager manager = new MQManager(this);
        MQProgressManager.MQLoadingOption option = new MQProgressManager.MQLoadingOption();
        CustomLoadingView customLoadingView = new CustomLoadingView(this);
        option.setCustomView(customLoadingView);
        option.setBackgroundColor(0);
        option.setStatusBarTextColorDark(true);
        option.setCancelable(true);
        manager.loadingOption(option);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is handled here; any other key, or a back press on
        // a page with neither flag set, falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.exitDirectly) {
                confirmFinish();
                return true;
            } else if (ratingOnExit) {
                AlertDialog.Builder be = new AlertDialog.Builder(this);
                be.setCancelable(false);
                be.setTitle("确认退出：")
                        .setMessage("临走之前，麻烦去应用商店给我们一个评分好不好？");
                // Marks the app as rated before leaving for the store, then finishes this page.
                be.setNeutralButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AltServiceFactory.create($).authStore().setAppStoreRated(true);
                        goAppStoreRating();
                        finish();
                    }
                });
                be.setPositiveButton("去意已决", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // An empty handler, so this button just closes the dialog and keeps the user on
                // the page.
                be.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                be.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openLoading() {
        MQProgressManager.MQLoadingOption option = new MQProgressManager.MQLoadingOption();
        // Builds a fresh option on each call with the same settings as onCreate, using the
        // manager's context; pair it with closeLoading.
        CustomLoadingView customLoadingView = new CustomLoadingView($.getContext());
        option.setCustomView(customLoadingView);
        option.setBackgroundColor(0);
        option.setStatusBarTextColorDark(true);
        option.setCancelable(true);
        $.openLoading(option);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending timestamp means the user is returning from the store page opened by
        // goAppStoreRating.
        if (this.ratingTime != null) {
            // Difference in milliseconds converted to seconds; for example leaving at 1,000,000 ms
            // and returning at 1,008,000 ms gives 8 seconds, which takes the failure branch.
            Double seconds = Double.parseDouble($.util().date().now().getTimeInMillis() + "")
                    - Double.parseDouble(this.ratingTime.getTimeInMillis() + "");
            seconds /= 1000.0d;
            // Cleared before the request, so a later resume does not check the same attempt again.
            clearAppStoreRating();
            // The rating only counts if the user stayed away for at least ten seconds.
            if (seconds >= 10d) {
                AltServiceFactory.create($).taskService().completeRatingTask(new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        if (response.isSuccess()) {
                            AltServiceFactory.create($).authStore().setAppStoreRated(true);
                            $.alert("恭喜您评分成功，谢谢您的宝贵建议，首评金币已奉上，请您查收！");
                            if (ratingCallback != null) {
                                ratingCallback.onSuccess();
                            }
                            // The callback is dropped only after a rewarded success.
                            ratingCallback = null;
                        } else {
                            $.alert("评分成功，谢谢您的宝贵建议！");
                        }
                    }
                });
            } else {
                $.alert("评论失败，请您认真填写评分内容！");
                if (ratingCallback != null) {
                    ratingCallback.onFail();
                }
            }
        } else {
            // With no pending rating, every resumed page except HomeActivity counts toward the
            // periodic prompt.
            if (!(this instanceof HomeActivity)) {
                this.showRatingDialog();
            }
        }
    }

    public void setRootPage(boolean isRoot) {
        this.exitDirectly = isRoot;
    }

    public void setRatingCallback(RatingCallback callback) {
        this.ratingCallback = callback;
    }

    public void setRatingOnExit(boolean ratingOnExit) {
        this.ratingOnExit = ratingOnExit;
        // If the store flag already says the app was rated, the exit prompt is turned into a
        // direct exit.
        if (this.ratingOnExit && AltServiceFactory.create($).authStore().isAppStoreRated()) {
            this.exitDirectly = true;
            this.ratingOnExit = false;
        }
    }
}
