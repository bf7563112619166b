/*
 * Builds on BaseActivity with app-store rating prompts, two back-key modes, a custom loading
 * overlay and two static checks for installed apps. Rating spans lifecycle calls. goAppStoreRating
 * stores the time in lastRatingTime and opens the store, and the next onResume measures how long
 * the user was away. If that was at least ten seconds, onResume claims the rating task through
 * taskService. When no rating is pending, onResume counts the resume and may show a random rating
 * prompt, unless the activity is a NoRatingActivity.
 */
package app.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valsanor.psedu.main.view.CustomLoadingView;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import m.query.manager.MQProgressManager;

/**
 * Adds store-rating prompts, the exit confirmation on back and a shared loading view on top of
 * BaseActivity.
 */
public abstract class RatingActivity extends BaseActivity {

    /**
     * Resolves a view intent for the custom scheme; a non-null component means some installed app
     * handles it.
     */
    public static boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Scans the installed package list for an exact package-name match; a null list yields false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if(packages != null){
            for(int i = 0; i < packages.size(); i++){
                String packageName = packages.get(i).packageName;
                if(packageName.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * onSuccess runs after the server accepts the rating task; onFail runs when the user came back
     * from the store in under ten seconds.
     */
    public interface RatingCallback {
        void onFail();
        void onSuccess();
    }

    /**
     * Cleared only after a success, so after onFail the same handler stays set for the next
     * attempt.
     */
    RatingCallback ratingCallback;
    public void setRatingCallback(RatingCallback handler) {
        this.ratingCallback = handler;
    }

    /**
     * With the time gone, the next onResume skips the rating check and falls through to the random
     * prompt.
     */
    void clearAppStoreRating() {
        lastRatingTime = null;
    }

    /**
     * When true, the back key goes to confirmFinish instead of the exit dialog.
     */
    boolean pressBackTwiceFinish = false;
    /**
     * Only read when pressBackTwiceFinish is false; then the back key shows the
     * rate-before-leaving dialog.
     */
    boolean showRatingOnExit = false;

    Calendar lastRatingTime;
    int backPressCount;

    @Override
    public void finish() {
        // Sets the shared type before BaseActivity.finish reads it. That finish restores the
        // default afterwards.
        if (pressBackTwiceFinish || showRatingOnExit) {
            BaseActivity.setAnimateType(5);
        }
        super.finish();
    }

    public void maybeShowRatingDialog() {

        // Only every third call goes on: calls 1 and 2 return, call 3 rolls, and so on. The count
        // keeps rising across resumes.
        if( ++backPressCount % 3 != 0) {
            return;
        }

        Random random = new Random();
        // nextInt(10) gives 0..9, so roll is 1..10 and only 10 passes. That is a one-in-ten chance
        // on each third call.
        int roll = random.nextInt(10) % 10 + 1;
        if(roll > 9) {
            // No prompt once the auth store says the app was rated.
            if(ServiceFactory.create($).authStore().isAppStoreRated() == false) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("应用评价：")
                        .setMessage("软件好用吗？去应用商店给一个评分吧！");
                // The dialog can't be dismissed without choosing one of its two buttons.
                builder.setCancelable(false);

                builder.setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {
                        goAppStoreRating();
                        ServiceFactory.create($).authStore().setAppStoreRated(true);
                    }
                });
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {
                        // Declining restarts the three-call count.
                        backPressCount = 0;
                        ServiceFactory.create($).authStore().setAppStoreRated(false);
                    }
                });
                builder.show();
            }
        }
    }

    public void goAppStoreRating() {

        // A time is stored only for logged-in users; otherwise any earlier time is cleared, so
        // returning from the store claims nothing.
        if(ServiceFactory.create($).accountService().isLoggedIn()){
            lastRatingTime = $.util().date().now();
        }else{
            clearAppStoreRating();
        }

        Uri uri = Uri.parse("market://details?id=" + $.packageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityAnimate(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MQProgressManager.MQLoadingOption mqLoadingOption = new MQProgressManager.MQLoadingOption();
        CustomLoadingView customLoadingView = new CustomLoadingView($.getContext());
        mqLoadingOption.setCustomView(customLoadingView);
        mqLoadingOption.setBackgroundColor(Color.TRANSPARENT);
        mqLoadingOption.setStatusBarTextColorDark(true);
        mqLoadingOption.setCancelable(true);
        $.loadingOption(mqLoadingOption);
    }

    public void setPressBackTwiceFinishApp(boolean enabled) {
        pressBackTwiceFinish = enabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is handled here; other keys and the up event go to
        // BaseActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(pressBackTwiceFinish) {
                confirmFinish();
                // Returning true consumes the press, so the default back handling does not also
                // close the page.
                return true;
            } else if(showRatingOnExit) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("确认退出：")
                        .setMessage("临走之前，麻烦去应用商店给我们一个评分好不好？");

                // Marks the app rated, opens the store, then finishes this page.
                builder.setNeutralButton("去评分", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {
                        ServiceFactory.create($).authStore().setAppStoreRated(true);
                        goAppStoreRating();
                        finish();
                    }
                });

                builder.setPositiveButton("去意已决", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {
                        finish();
                    }
                });

                // The stay button only dismisses the dialog.
                builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {
                    }
                });

                builder.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(lastRatingTime != null) {
            // Time spent in the app store decides whether the rating counts
            Calendar nowTime = $.util().date().now();
            // Example: 12,500 ms away gives 12.5 seconds and claims the task; 9,999 ms gives 9.999
            // and shows the failure alert.
            long timeDiff = nowTime.getTimeInMillis() - lastRatingTime.getTimeInMillis();
            double seconds = timeDiff/1000.0;
            // Cleared before the request, so a later resume does not measure the same store visit
            // again.
            clearAppStoreRating();
            if(seconds >= 10) {
                ServiceFactory.create($).taskService().completeRatingTask(new ApiCallback() {
                    public void onResult(ApiResponse response) {
                        if(response.isSuccess()) {
                            ServiceFactory.create($).authStore().setAppStoreRated(true);
                            $.alert("恭喜您评分成功，谢谢您的宝贵建议，首评学习币已奉上，请您查收！");

                            if(ratingCallback != null) {
                                ratingCallback.onSuccess();
                            }
                            ratingCallback = null;

                        } else {
                            // A rejected claim still thanks the user but leaves the rated flag and
                            // the callback untouched.
                            $.alert("评分成功，谢谢您的宝贵建议！");
                        }
                    }
                });
            } else {
                $.alert("评论失败，请您认真填写评分内容！");
                if(ratingCallback != null) {
                    ratingCallback.onFail();
                }
            }
        } else if(!(this instanceof NoRatingActivity)) {
            // Runs on every resume without a pending rating, which drives the three-call counter.
            this.maybeShowRatingDialog();
        }
    }

    public void closeLoading() {
        $.closeLoading();
    }

    public void openLoading() {

        // Same settings as in onCreate, built fresh and passed to this one open call.
        MQProgressManager.MQLoadingOption mqLoadingOption = new MQProgressManager.MQLoadingOption();
        CustomLoadingView customLoadingView = new CustomLoadingView($.getContext());
        mqLoadingOption.setCustomView(customLoadingView);
        mqLoadingOption.setBackgroundColor(Color.TRANSPARENT);
        mqLoadingOption.setCancelable(true);
        mqLoadingOption.setStatusBarTextColorDark(true);
        $.openLoading(mqLoadingOption);
    }
}
