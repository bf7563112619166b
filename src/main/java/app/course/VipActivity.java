/*
 * Shows the VIP purchase page with a chosen tab selected; it is opened through `start`, which only
 * launches it for a logged-in user. The width of the screen is split 5/9 to the description text
 * and the rest to the user text.
 */
package app.course;

import android.content.Intent;

import com.flyco.tablayout.CommonTabLayout;
import com.valsanor.gtedu.R;

import app.activity.BaseActivity;
import app.activity.RatingActivity;
import app.contract.v7.ApiService;
import app.base.ServiceFactory;
import app.element.ViewElement;

import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import m.query.widget.tab.MQTabBarLayout;

public class VipActivity extends RatingActivity {

    @MQBindElement(R.id.tv_user_descript) ViewElement descriptionText;
    @MQBindElement(R.id.tv_user) ViewElement userText;
    @MQBindElement(R.id.thumb) ViewElement tabBar;

    // 要进入的选项卡索引
    int tabIndex = 0;


    /**
     * 显示VIP页面
     * 检测登录状态，通过后才显示页面
     * @param $ App
     * @param tabIndex 要显示的选项卡索引
     */
    public static void start(MQManager $, int tabIndex) {
        // 检查登录状态
        if (ServiceFactory.create($).accountService().checkLogin()) {
            // 跳转界面
            Intent intent = new Intent($.getActivity(), VipActivity.class);
            // Read back under "tab" in `onInit`, defaulting to tab 0.
            intent.putExtra("tab", tabIndex);
            $.getActivity(BaseActivity.class).startActivityAnimate(intent);
        }
    }


    @Override protected int onLayout() {
        return com.valsanor.psedu.R.layout.yh_activity_vip;
    }



    @Override
    protected void onInit() {
        // Defaults to the first tab when the extra is absent.
        tabIndex = getIntent().getIntExtra("tab", 0);

        // 显示导航栏
        showNavBar("开通星课VIP", true);

        // 缓存屏幕宽度信息
        final int viewWidth = $.displaySize().getWidth();
        // 描述文字占屏幕宽度的5/9
        final int descriptionWidth = (int)(5f * viewWidth / 9f);
        // Example: on a 1080-pixel-wide screen, the description gets 600 and the user text gets
        // 480.
        descriptionText.width(descriptionWidth);
        userText.width((viewWidth - descriptionWidth));
        // 设定选项卡
        tabBar.toView(MQTabBarLayout.class)
            .setTabBarLayoutListener(new MQTabBarLayout.MQTabBarLayoutListener() {
                @Override
                public void onSetItems(List<MQTabBarLayout.MQTabBarItem> items) {
                }

                @Override
                public boolean onSelectItem(int index, MQTabBarLayout.MQTabBarItem item) {
                    // Returning true lets each tab click switch tabs.
                    return true;
                }

                @Override
                public void onSelectedItem(int index, MQTabBarLayout.MQTabBarItem item) {
                }

                @Override
                public void onSetItemsFinish(CommonTabLayout tab) {
                    // 设置索引
                    tabBar.toView(MQTabBarLayout.class).setCurrentItem(tabIndex);
                }
            });
    }


}
