/*
 * Sets up the home screen: a navigation bar whose right button opens the watch history, and a
 * bottom tab bar of four fragments. It then fetches the app configuration asynchronously. Only
 * when that fetch succeeds, ads are enabled and a required permission is missing does it show an
 * alert whose confirmation requests the permissions. A home visit is tracked right after the fetch
 * is issued.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.ArrayList;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.module.alert.MQAlert;
import m.query.widget.tab.MQTabBarLayout;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.lesson.HomeFragment;
import app.lesson.LessonCategoryFragment;
import app.lesson.PersonalCenterFragment;
import app.model.AppConfig;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import com.valsanor.sheying.main.fragment.JiqiaoFragment;
import android.support.v4.content.ContextCompat;

public class HomeActivity extends BaseRatingActivity {

    @MQBindElement(R.id.text_view_scale)
    ElementRef tabBar;

    /**
     * Switches to index 1, the second tab in the order built by onInit, only when tabBar is bound
     * and holds at least three items.
     */
    public void selectLessonTab() {
        if (tabBar != null && tabBar.toView(MQTabBarLayout.class).getTabItems() != null &&
                tabBar.toView(MQTabBarLayout.class).getTabItems().size() >= 3) {
            tabBar.toView(MQTabBarLayout.class).setCurrentItem(1);
        }
    }

    @Override
    protected void onInit() {
        showNavBar($.stringResId(com.valsanor.gtedu.R.string.home_title));
        showNavBarRightButton(com.valsanor.gtedu.R.mipmap.nav_icon_ok, new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                // The event is recorded before the history screen opens.
                AltServiceFactory.create($).statService().recordEvent("11", "点击首页观看历史");
                WatchHistoryActivity.launch($.getActivity(BaseActivity.class));
            }
        });
        setRootPage(true);

        // 底部tab
        ArrayList<MQTabBarLayout.MQTabBarItem> arrayList = new ArrayList<>();
        // List order fixes the tab indices: 0 HomeFragment, 1 JiqiaoFragment, 2
        // LessonCategoryFragment, 3 PersonalCenterFragment; selectLessonTab relies on index 1.
        arrayList.add(new MQTabBarLayout.MQTabBarItem("首页", com.valsanor.gtedu.R.mipmap.tab_icon_my_unselect, com.awen.photo.R.mipmap.take_photo, new HomeFragment()));
        arrayList.add(new MQTabBarLayout.MQTabBarItem("小技巧", com.valsanor.gtedu.R.mipmap.tab_icon_home_unselect, com.valsanor.gtedu.R.mipmap.tab_icon_lesson_select, new JiqiaoFragment()));
        arrayList.add(new MQTabBarLayout.MQTabBarItem("PS教程", com.valsanor.gtedu.R.mipmap.tab_icon_lesson_unselect, com.valsanor.gtedu.R.mipmap.tab_icon_my_select, new LessonCategoryFragment()));
        arrayList.add(new MQTabBarLayout.MQTabBarItem("我的", com.valsanor.psedu.R.mipmap.take_photo, com.valsanor.psedu.R.mipmap.trans_20_480_270, new PersonalCenterFragment()));

        tabBar.toView(MQTabBarLayout.class).setItems(arrayList);

        AltServiceFactory.create($).appSettings().fetchConfig(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                // A failed config fetch does nothing.
                if (response.isSuccess()) {
                    AppConfig config = response.getData(AppConfig.class);
                    // With ads switched off the flow ends with no permission prompt.
                    if (!config.isShowAd()) {
                        return;
                    }

                    String[] permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    };

                    boolean isLack = false;
                    // The loop stops at the first denied permission; the prompt appears only when
                    // at least one is denied.
                    for (String permission : permissions) {
                        int permissionGranted = ContextCompat.checkSelfPermission($.getContext(), permission);
                        if (permissionGranted == PackageManager.PERMISSION_DENIED) {
                            isLack = true;
                            break;
                        }
                    }

                    if (!isLack) {
                        return;
                    }

                    // The count in the message is permissions.length, so it reads 2 however many
                    // are actually denied.
                    $.alert("您需要同意获得" + permissions.length + "项系统权限，才可以正常使用哦", new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                            // The request result callback is empty, so the outcome is not acted on
                            // here.
                            AltServiceFactory.create($).appSettings().requestPermissions(permissions, new ResponseCallback() {
                                @Override
                                public void onResult(Response response) {

                                }
                            });
                        }
                    });
                }
            }
        });

        // Runs as soon as fetchConfig is issued, without waiting for its callback.
        AltServiceFactory.create($).statService().trackHomeVisit();
    }

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_my_resource;
    }

    /**
     * Empty and without a super call, so nothing is written to outState by this activity or its
     * base classes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * The persistable variant is likewise empty and saves nothing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }
}
