/*
 * Shows the coin-exchange screen: a gold summary view at the top, a VIP expiry line, and two lists
 * filled from CoinService. onInit logs the page visit, sets the nav bar, and connects the gold
 * view's load listener to the expiry label. It then opens one loading overlay and starts both list
 * requests. Whichever reply arrives first closes that overlay. Each successful reply builds its
 * own CoinExchangeAdapter and attaches it with a vertical layout manager; a failed reply toasts
 * the server message and closes the screen.
 */
package app.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valsanor.psedu.main.view.GoldInfoView;

import java.util.List;

import app.adapter2.CoinExchangeAdapter;
import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.element.ViewElement;
import app.model.UserAuth;
import app.contract.v7.CoinService;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQManager;

public class CoinExchangeActivity extends RatingActivity {
    @MQBindElement(com.valsanor.gtedu.R.id.rv_main)
    ViewElement mainList;

    @MQBindElement(com.valsanor.gtedu.R.id.rv_list)
    ViewElement exchangeList;

    @MQBindElement(com.valsanor.gtedu.R.id.video_current_time)
    ViewElement vipExpireLabel;

    @MQBindElement(R.id.glide_custom_view_target_tag)
    ViewElement goldInfoView;

    /**
     * Both stay null until their list request succeeds, because each is created inside its
     * callback.
     */
    CoinExchangeAdapter mainAdapter, exchangeAdapter;
    CoinService coinService;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceFactory.create($).statService().trackPage("600", "进入金币兑换页面");
    }
    @Override
    protected void onInit() {
        ServiceFactory.create($).statService().trackPage("600", "进入金币兑换页面");
        showNavBar("金币兑换", true);
        coinService = ServiceFactory.create($).coinService();

        goldInfoView.goldInfo().showUserInfo();
        goldInfoView.goldInfo().hideButtonChange();
        // The label follows the loaded account: a null result or a non-VIP user clears it, a VIP
        // below the highest level gets the getVipDatetime value, and the highest level gets the
        // fixed permanent-VIP text.
        goldInfoView.goldInfo().setOnLoadListener(new GoldInfoView.OnLoadListener() {
            @Override
            public void onLoad(UserAuth authResult) {
                if(authResult != null && authResult.getUser().isVip()) {
                    if(!authResult.getUser().isHighestLevel())
                        vipExpireLabel.text("（VIP到期时间：" + authResult.getUser().getVipDatetime() + "）");
                    else
                        vipExpireLabel.text("（您已成为永久VIP）");
                } else {
                    vipExpireLabel.text("");
                }
            }
        });

        // One overlay covers both requests below and neither callback reopens it, so it closes on
        // the first reply even while the other list is still loading.
        $.openLoading();
        coinService.loadMainList(new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                $.closeLoading();
                if(response.isSuccess()) {
                    mainAdapter = new CoinExchangeAdapter($, true);
                    // getData is given the raw List type, so the adapter receives an untyped list.
                    mainAdapter.setDataSource(response.getData(List.class));
                    mainList.toView(RecyclerView.class).setAdapter(mainAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
                    mainList.toView(RecyclerView.class).setLayoutManager(layoutManager);
                    // Stops the list from dispatching nested scroll events to its parent.
                    mainList.toView(RecyclerView.class).setNestedScrollingEnabled(false);
                } else {
                    $.toast(response.getMessage());
                    // A failure of either request closes the whole screen, even if the other list
                    // already loaded.
                    finish();
                }
            }
        });

        coinService.loadExchangeList(new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                $.closeLoading();
                if(response.isSuccess()) {
                    // false here and true for the main list is the only difference between the two
                    // adapters.
                    exchangeAdapter = new CoinExchangeAdapter($, false);
                    exchangeAdapter.setDataSource(response.getData(List.class));
                    exchangeList.toView(RecyclerView.class).setAdapter(exchangeAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
                    exchangeList.toView(RecyclerView.class).setLayoutManager(layoutManager);
                    exchangeList.toView(RecyclerView.class).setNestedScrollingEnabled(false);
                } else {
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });

    }

    public void reloadGoldInfo() {
        goldInfoView.goldInfo().reload();
    }

    /**
     * Opens the screen only when checkLogin returns true; otherwise this call does nothing.
     */
    public static void launchIfAllowed(BaseActivity activity) {
        if(ServiceFactory.create(MQManager.instence(activity)).accountService().checkLogin()) {
            activity.startActivityAnimate(CoinExchangeActivity.class);
        }
    }

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_coin_change;
    }

}
