/*
 * Lists the coin recharge packages in a three-column grid and keeps the gold info view in step
 * with payments. onInit records the page start, hides the recharge button inside the gold info
 * view, and loads the package list. On success it builds a CoinAdapter over the list; on failure
 * it shows the message and finishes. It also listens for "CoinRechargeActivityGoldInfoReload",
 * which CoinOrderActivity fires after a successful Alipay payment, so the balance reloads.
 * onDestroy closes the page record with the same id and name used in onInit.
 */
package app.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;


import java.util.List;

import app.adapter3.CoinAdapter;
import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.PaymentService;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.manager.MQEventManager;

public class CoinRechargeActivity extends BaseRatingActivity {

    public static void start(BaseActivity activity) {
        activity.startActivityAnimate(CoinRechargeActivity.class);
    }

    @MQBindElement(R.id.group_divider)
    ElementRef goldInfoView;

    @MQBindElement(R.id.search_badge)
    ElementRef listView;

    CoinAdapter adapter;
    PaymentService rechargeService;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AltServiceFactory.create($).statService().recordPageEnd("700","进入充值页面");
    }

    @Override
    protected void onInit() {
        AltServiceFactory.create($).statService().recordPage("700","进入充值页面");
        showNavBar("金币充值", true);

        rechargeService = AltServiceFactory.create($).coinService();

        goldInfoView.getView().hideButtonRecharge();

        $.openLoading();
        rechargeService.loadList(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                $.closeLoading();
                if (response.isSuccess()) {
                    // The adapter and layout manager are attached only after the data arrives, so
                    // the grid has no adapter while loading.
                    adapter = new CoinAdapter($);
                    adapter.setDataSource(response.getData(List.class));

                    listView.toView(RecyclerView.class).setAdapter(adapter);
                    // With 3 spans, seven packages, for example, lay out as rows of 3, 3 and 1.
                    GridLayoutManager layoutManager = new GridLayoutManager($.getContext(), 3);
                    listView.toView(RecyclerView.class).setLayoutManager(layoutManager);
                    // With nested scrolling off, the list does not take part in nested scrolling
                    // with an enclosing scrolling parent.
                    listView.toView(RecyclerView.class).setNestedScrollingEnabled(false);
                } else {
                    $.toast(response.getMessage());
                    finish();
                }

            }
        });

        // Registered synchronously in onInit, so the listener is in place before any order page
        // opened from here can fire the event.
        $.setEvent("CoinRechargeActivityGoldInfoReload", new MQEventManager.MQEventListener() {
            @Override
            public void onEvent(MQEventManager.MQEventOption option) {
                goldInfoView.getView().reload();
            }
        });
    }


    @Override
    protected int onLayout() {
        // The layout comes from the app's own R, while the element ids above come from the
        // imported m.query R.
        return com.valsanor.gtedu.R.layout.activity_coin_recharge;
    }
}
