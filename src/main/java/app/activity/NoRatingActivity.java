/*
 * Builds the home screen around a tab bar whose tabs depend on remote app config. When the config
 * request returns, a 首页 tab is always added; a 翼狐VIP tab is added only when the config loaded, is
 * not in review and has isYhVip set; then the 发现 and 我的 tabs follow. When the config enables ads,
 * the storage and phone-state permissions are checked, and if either is denied an alert offers to
 * request them. The nav bar button records an event and opens play history.
 */
package app.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.valsanor.gtedu.R;

import java.util.ArrayList;

import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.course3.LessonTabFragment;
import app.course3.MyFragment;
import app.course3.TopicFragment;
import app.course3.VipFragment;
import app.model.AppConfig;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.module.alert.MQAlert;
import m.query.widget.tab.MQTabBarLayout;

public class NoRatingActivity extends RatingActivity {

    @MQBindElement(R.id.thumb) ViewElement tabBar;

    @Override
    protected int onLayout() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void onInit() {
        showNavBar("PS视频教程");
        showNavBarRightButton(R.mipmap.nav_icon_user_dark, new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {
                ServiceFactory.create($).statService().trackEvent("11", "点击首页观看历史");
                PlayHistoryActivity.openPlayHistory($.getActivity(BaseActivity.class));
            }
        });
        setPressBackTwiceFinishApp(true);

        // The tab bar stays empty until this callback runs, since setItems is only called at its
        // end; the indicator is closed on both outcomes.
        $.openLoading();
        ServiceFactory.create($).appSettings().fetchConfig(new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                ArrayList<MQTabBarLayout.MQTabBarItem> items = new ArrayList<>();
                items.add(new MQTabBarLayout.MQTabBarItem("首页", R.mipmap.tab_icon_lesson_unselect,
                        R.mipmap.tab_icon_my_select, new TopicFragment()));

                $.closeLoading();

                if (response.isSuccess()) {
                    AppConfig userInfo = response.getData(AppConfig.class);
                    if (!userInfo.isReview() && userInfo.isYhVip()) {
                        items.add(new MQTabBarLayout.MQTabBarItem("翼狐VIP", R.mipmap.trans_40_480_270,
                                com.valsanor.psedu.R.mipmap.tab_icon_vip_unselect, new VipFragment()));
                    }
                }

                // The config is parsed again here; the permissions are only considered after a
                // successful load with isShowAd set.
                if (response.isSuccess() && response.getData(AppConfig.class).isShowAd()) {
                    // permissionCount matches the two entries in permissions and is only used in
                    // the alert text.
                    int permissionCount = 2;
                    final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_PHONE_STATE};
                    boolean allGranted = true;
                    // Stops at the first denied permission; allGranted stays true only if both are
                    // granted.
                    for (String it : permissions) {
                        if (android.support.v4.content.ContextCompat.checkSelfPermission($.getContext(), it) == PackageManager.PERMISSION_DENIED) {
                            allGranted = false;
                            break;
                        }
                    }

                    if (!allGranted) {
                        $.alert("您需要同意获得" + permissionCount + "项系统权限，才可以正常使用哦", new MQAlert.MQOnClickListener() {
                            @Override
                            public void onClick() {
                                // Both permissions are requested when the user confirms; the
                                // result callback does nothing, and the tabs are set whatever the
                                // outcome.
                                ServiceFactory.create($).appSettings().requestPermissions(permissions, new ApiCallback() {
                                    @Override
                                    public void onResult(ApiResponse response) {

                                    }
                                });
                            }
                        });
                    }
                }

                items.add(new MQTabBarLayout.MQTabBarItem("发现", R.mipmap.tab_icon_home_unselect,
                        R.mipmap.tab_icon_lesson_select, new MyFragment()));
                items.add(new MQTabBarLayout.MQTabBarItem("我的", R.mipmap.taobao_loading,
                        R.mipmap.trans_20_480_270, new LessonTabFragment()));
                // The final order is 首页, the optional 翼狐VIP, 发现 and 我的, giving three or four tabs.
                tabBar.toView(MQTabBarLayout.class).setItems(items);
            }
        });
        // Recorded right away, without waiting for the config request.
        ServiceFactory.create($).statService().recordHomeVisit();
    }

    /**
     * Selects the tab at index 1: that is 发现 when there are three tabs and 翼狐VIP when the VIP tab
     * was added. The guard makes this a no-op while the tab bar has no items or fewer than three.
     */
    public void selectLessonTab() {
        if ((tabBar != null) && (tabBar.toView(MQTabBarLayout.class).getTabItems() != null)
                && tabBar.toView(MQTabBarLayout.class).getTabItems().size() >= 3) {
            tabBar.toView(MQTabBarLayout.class).setCurrentItem(1);
        }
    }

    /**
     * Not calling super skips the framework's default saving of view and fragment state into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Instance state is intentionally not saved
    }
}
