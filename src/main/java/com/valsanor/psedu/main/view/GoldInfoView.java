/*
 * Shows the signed-in user's coins, nickname, circular avatar, VIP status and resource coins, and
 * offers recharge and exchange buttons. onInit hides the view unless its activity is a
 * BaseActivity. Otherwise init binds the fields, takes the account service and runs reload. reload
 * asks the service for user info and, in its callback, fills the views and reports the UserAuth,
 * or null on failure, to an optional OnLoadListener. Button clicks log a stat event chosen by the
 * hosting activity's type before opening the recharge or exchange screen.
 */
package com.valsanor.psedu.main.view;

import android.content.Context;
import android.util.AttributeSet;

import app.activity.BaseActivity;
import app.activity.CoinExchangeActivity;
import app.activity.CoinRechargeActivity;
import app.activity.CoinTaskActivity;

import app.base.ServiceFactory;

import com.valsanor.psedu.R;

import app.element.ViewElement;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQCircleTransform;
import m.query.widget.base.MQLinearLayout;

import app.response.v7.ApiResponse;

import app.callback.v7.ApiCallback;

import com.bumptech.glide.request.RequestOptions;

import app.contract.v7.LoginPresenter;

import app.model.UserAuth;

public class GoldInfoView extends MQLinearLayout {

	@MQBindElement(R.id.tv_gold_coin)
	ViewElement goldCoinText;

	@MQBindElement(R.id.tv_change_coin)
	ViewElement changeCoinText;

	@MQBindElement(R.id.tv_recharge_coin)
	ViewElement rechargeCoinText;

	@MQBindElement(R.id.ll_user_info)
	ViewElement userInfoLayout;

	@MQBindElement(R.id.iv_avatar)
	ViewElement avatarView;

	@MQBindElement(R.id.tv_nickname)
	ViewElement nicknameView;

	@MQBindElement(R.id.tv_vip_status)
	ViewElement vipStatusView;

	@MQBindElement(R.id.tv_download_score)
	ViewElement downloadScoreView;

	/**
	 * This field is null until init runs, and reload calls it without a check, so reload only
	 * works after init.
	 */
	LoginPresenter accountService;

	/**
	 * The listener is optional, and reload checks it for null before each call.
	 */
	OnLoadListener loadListener;

	public GoldInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GoldInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoldInfoView(Context context) {
		super(context);
	}

	/**
	 * Like reload, both hide methods use bound fields, so they need init to have run first.
	 */
	public void hideButtonChange() {
		changeCoinText.visible(GONE);
	}

	public void hideButtonRecharge() {
		rechargeCoinText.visible(GONE);
	}

	void init() {

		// Fills every @MQBindElement field from the inflated layout. The rest of init and every
		// reload depend on them.
		$.binder(this);

		accountService = ServiceFactory.create($).accountService();

		// The first fetch runs here, right after accountService is assigned.
		reload();

		rechargeCoinText.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {

                // The event code depends on the host screen: 502 from the task screen, 619 from
                // the exchange screen, and nothing from any other. The recharge screen is launched
                // in every case.
                if($.getActivity() instanceof CoinTaskActivity)
                    ServiceFactory.create($).statService().trackEvent("502", "点击任务页面充值");

                if($.getActivity() instanceof CoinExchangeActivity)
                    ServiceFactory.create($).statService().trackEvent("619", "点击兑换页面充值");

                CoinRechargeActivity.launch($.getActivity(BaseActivity.class));
            }
        });

		changeCoinText.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {

                // The same pattern applies here: 501 from the task screen, 701 from the recharge
                // screen.
                if($.getActivity() instanceof CoinTaskActivity)
                    ServiceFactory.create($).statService().trackEvent("501", "点击任务页面兑换");

                if($.getActivity() instanceof CoinRechargeActivity)
                    ServiceFactory.create($).statService().trackEvent("701", "点击充值页面兑换");

				// This page event is logged on every exchange click, before launchIfAllowed is
				// called.
				ServiceFactory.create($).statService().trackPage("700", "进入充值页面");
                CoinExchangeActivity.launchIfAllowed($.getActivity(BaseActivity.class));
            }
        });
	}

	@Override
	public void onInit() {
		// Layouts shared by both stacks hold a gold view of each; the other stack's one stays hidden.
		if (!($.getActivity() instanceof BaseActivity)) { setVisibility(GONE); return; }
		init();
	}

	@Override
	public int onLayout() {

		return R.layout.view_gold_info;
	}

	/**
	 * Fetches the user on every call. On success it fills in the coins, nickname, avatar, VIP
	 * status and resource coins, then passes the UserAuth to the listener. On failure the
	 * listener gets null and the server message is toasted.
	 */
	public void reload() {

		accountService.loadUserInfo(new ApiCallback() {
			@Override
			public void onResult(ApiResponse response) {

				if(response.isSuccess()) {

					// The user data is read from the service's stored auth result, not from the
					// response passed in.
					UserAuth result = accountService.getAuthResult();

					// For example, a coin value of 30 shows as 30个金币.
					goldCoinText.text(result.getUser().getCoin() + "个金币");
					nicknameView.text(result.getUser().getNickname());

					RequestOptions options = new RequestOptions().centerCrop()
							.transform(new MQCircleTransform());

					$.imageRequestManager().load(result.getUser().getAvatar()).apply(options).into(avatarView.toImageView());

					// VIP users get gold text (#d39b15) and everyone else gets grey (#888888).
					if(result.getUser().isVip()) {

						vipStatusView.text("已开通VIP会员");
						vipStatusView.textColor($.util().color().parse("#d39b15"));
					}
					else {

						vipStatusView.textColor($.util().color().parse("#888888"));
						vipStatusView.text("未开通VIP会员");
					}

					// For example, a score of 5 shows as 剩余5个资源币.
					downloadScoreView.text("剩余" + result.getUser().getScore() + "个资源币");

					if(loadListener != null) loadListener.onLoad(result);
				}
				else {

					// On failure the listener still hears back, with null, so callers can tell a
					// failed load apart from no load yet.
					if(loadListener != null) loadListener.onLoad(null);

					$.toast(response.getMessage());
				}
			}
		});
	}

	public void setOnLoadListener(OnLoadListener listener) {

		loadListener = listener;
	}

	/**
	 * Neither init nor reload makes userInfoLayout visible; only this method does.
	 */
	public void showUserInfo() {

		userInfoLayout.visible(VISIBLE);
	}

	public interface OnLoadListener {

		void onLoad(UserAuth result);
	}
}
