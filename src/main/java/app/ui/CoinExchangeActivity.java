/*
 * Shows the coin exchange page: a gold info header, a VIP expiry line and two task lists filled
 * from the coin service. onInit sends two independent requests, loadFeed for the new-user list and
 * loadScoreFeed for the resource list, under a single loading view that either response closes. A
 * failed response from either request shows its message and finishes the page. Entry is gated by
 * launchCoinExchange, and page start and end are recorded with the stat service under the same id.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valsanor.sheying.main.view.GoldInfoView;

import java.util.List;

import adapter.GoldAdapter;
import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQManager;
import app.model.UserAuth;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.PaymentService;

public class CoinExchangeActivity extends BaseRatingActivity {
    GoldAdapter newUserAdapter, resourceAdapter;
    PaymentService coinService;

    @MQBindElement(R.id.group_divider)
    ElementRef goldInfo;

    @MQBindElement(com.valsanor.gtedu.R.id.rv_newuser_task)
    ElementRef newUserTaskList;

    @MQBindElement(com.valsanor.gtedu.R.id.rv_my_resource)
    ElementRef resourceList;

    @MQBindElement(com.valsanor.gtedu.R.id.video_surface_box)
    ElementRef vipExpireText;

    /**
     * Starts the page only when the account service enables coin exchange; otherwise the call does
     * nothing.
     */
    public static void launchCoinExchange(BaseActivity activity) {
        if (AltServiceFactory.create(MQManager.instence(activity)).accountService().isCoinExchangeEnabled()) {
            activity.startActivityAnimate(CoinExchangeActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same id and label as recordPage in onInit, so the start and end of the visit
        // can be matched.
        AltServiceFactory.create($).statService().recordPageEnd("600", "进入金币兑换页面");
    }

    @Override
    protected void onInit() {
        AltServiceFactory.create($).statService().recordPage("600", "进入金币兑换页面");
        this.showNavBar("金币兑换", true);
        coinService = AltServiceFactory.create($).coinService();
        goldInfo.toGoldInfoView().showUserInfo();
        goldInfo.toGoldInfoView().hideButtonChange();
        goldInfo.toGoldInfoView().setOnLoadListener(new GoldInfoView.OnLoadListener() {
            @Override
            public void onLoad(UserAuth auth) {
                // A null auth or a non-VIP user clears the expiry text, so an earlier value is not
                // left showing.
                if (auth != null && auth.getUser().isVip()) {
                    vipExpireText.text("（VIP到期时间：" + auth.getUser().getVipDatetime() + "）");
                } else {
                    vipExpireText.text("");
                }
            }
        });
        // Only one loading view is opened for both requests, and the first response to arrive
        // closes it.
        $.openLoading();
        coinService.loadFeed(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                $.closeLoading();
                if (response.isSuccess()) {
                    // The boolean passed to GoldAdapter differs between the two lists: true for
                    // the new-user tasks, false for the resource list.
                    newUserAdapter = new GoldAdapter($, true);
                    newUserAdapter.setDataSource(response.getData(List.class));
                    newUserTaskList.toView(RecyclerView.class).setAdapter(newUserAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
                    newUserTaskList.toView(RecyclerView.class).setLayoutManager(layoutManager);

                    // Nested scrolling is turned off for this list, as it is for the resource
                    // list.
                    newUserTaskList.toView(RecyclerView.class).setNestedScrollingEnabled(false);

                } else {
                    // Either failure closes the page, even if the other list has already loaded.
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });
        coinService.loadScoreFeed(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                $.closeLoading();
                if (response.isSuccess()) {
                    resourceAdapter = new GoldAdapter($, false);
                    resourceAdapter.setDataSource(response.getData(List.class));
                    resourceList.toView(RecyclerView.class).setAdapter(resourceAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
                    resourceList.toView(RecyclerView.class).setLayoutManager(layoutManager);

                    resourceList.toView(RecyclerView.class).setNestedScrollingEnabled(false);

                } else {
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });
    }

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_coin_change;
    }

    /**
     * Lets other code ask the gold info header to load its data again.
     */
    public void reloadGoldInfo() {
        goldInfo.toGoldInfoView().reload();
    }
}
