/*
 * Lists the coin recharge options in a three-column grid below a gold-balance view and keeps that
 * balance current. onInit hides the balance view's recharge button and requests the option list.
 * It also subscribes to the "CoinRechargeActivityGoldInfoReload" event, which CoinOrderActivity
 * fires after a successful payment, and reloads the balance when that event arrives.
 */
package app.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;


import java.util.List;

import app.base.ServiceFactory;
import app.adapter2.RechargeAdapter;
import app.callback.v7.ApiCallback;
import app.element.ViewElement;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.manager.MQEventManager;
import app.response.v7.ApiResponse;
import app.contract.v7.CoinService;

public class CoinRechargeActivity extends BaseActivity {

	@MQBindElement(R.id.glide_custom_view_target_tag)
	ViewElement goldInfoView;

	@MQBindElement(com.valsanor.gtedu.R.id.scrollableLayout)
	ViewElement rechargeListView;

	CoinService rechargeService;

	RechargeAdapter rechargeAdapter;

	public static void launch(BaseActivity activity) {
		activity.startActivityAnimate(CoinRechargeActivity.class);
	}

	/**
	 * Page event "700" is recorded again here, so each visit logs it once on entry and once on
	 * exit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceFactory.create($).statService().trackPage("700", "进入充值页面");
	}

	@Override
	protected void onInit() {

		ServiceFactory.create($).statService().trackPage("700", "进入充值页面");

		showNavBar("金币充值", true);

		rechargeService = ServiceFactory.create($).coinService();

		goldInfoView.toGoldInfoView().hideButtonRecharge();

		// The list callback closes the loading overlay on both outcomes; a failed load shows the
		// message and closes the page.
		$.openLoading();
        rechargeService.loadRechargeList(new ApiCallback() {

            @Override
            public void onResult(ApiResponse response) {
                $.closeLoading();

                if (response.isSuccess()) {

                    rechargeAdapter = new RechargeAdapter($);
                    // The raw List goes straight to the adapter; the element type is whatever
                    // response.getData produces and is not checked here.
                    rechargeAdapter.setDataSource(response.getData(List.class));
                    rechargeListView.toView(RecyclerView.class).setAdapter(rechargeAdapter);

                    GridLayoutManager layoutManager = new GridLayoutManager($.getContext(), 3);
                    rechargeListView.toView(RecyclerView.class).setLayoutManager(layoutManager);
                    // With nested scrolling off, scroll gestures on the grid are not passed up as
                    // nested scrolls to the enclosing layout.
                    rechargeListView.toView(RecyclerView.class).setNestedScrollingEnabled(false);
                } else {
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });

		// Registered right after the list request starts, without waiting for its reply.
		$.setEvent("CoinRechargeActivityGoldInfoReload", new MQEventManager.MQEventListener() {

			@Override
			public void onEvent(MQEventManager.MQEventOption e) {
				goldInfoView.toGoldInfoView().reload();
			}
		});
	}

	@Override
	protected int onLayout() {
		return com.valsanor.gtedu.R.layout.activity_coin_recharge;
	}
}
