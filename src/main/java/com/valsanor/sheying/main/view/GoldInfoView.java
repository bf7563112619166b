/*
 * Account summary panel showing the user's gold coins, nickname, round avatar, VIP status and
 * resource coins, with buttons that open the recharge and exchange screens. onInit binds the
 * views, creates the account service and calls reload, which refreshes the account and fills the
 * views from the session. The click handlers log a statistics event that depends on the current
 * activity before starting the target screen. Outside a BaseActivity the view hides itself and
 * does none of this.
 */
package com.valsanor.sheying.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valsanor.sheying.R;

import app.request.alt.AltServiceFactory;
import app.model.UserAuth;
import app.ui.BaseActivity;
import app.ui.CoinExchangeActivity;
import app.ui.CoinRechargeActivity;
import app.ui.CoinTaskActivity;

import app.element.ElementRef;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQCircleTransform;
import m.query.widget.base.MQLinearLayout;

import app.response.v8.Response;
import app.callback.v8.ResponseCallback;

import com.bumptech.glide.request.RequestOptions;

import app.contract.v8.AccountService;

public class GoldInfoView extends MQLinearLayout {
    @MQBindElement(R.id.tv_gold_coin)
    ElementRef coinView;

    @MQBindElement(R.id.tv_change_coin)
    ElementRef changeCoinView;
    @MQBindElement(R.id.tv_recharge_coin)
    ElementRef rechargeCoinView;

    @MQBindElement(R.id.ll_user_info)
    ElementRef userInfoLayout;

    @MQBindElement(R.id.iv_avatar)
    ElementRef avatarView;
    @MQBindElement(R.id.tv_nickname)
    ElementRef nicknameView;
    @MQBindElement(R.id.tv_vip_status)
    ElementRef vipStatusView;
    @MQBindElement(R.id.tv_download_score)
    ElementRef downloadScoreView;
    AccountService accountService;

    public interface OnLoadListener {
        /**
         *
         * @param userAuth null:读取失败
         */
        void onLoad(UserAuth userAuth);
    }

    /**
     * Read only when a reload result arrives, so a listener set after a response has come in hears
     * only later reload calls.
     */
    OnLoadListener loadListener;

    public GoldInfoView(Context context) {
        super(context);
    }

    public GoldInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideButtonChange() {
        changeCoinView.visible(View.GONE);
    }

    public void hideButtonRecharge() {
        rechargeCoinView.visible(View.GONE);
    }

    @Override
    public int onLayout() {
        return R.layout.view_gold_info;
    }

    @Override
    public void onInit() {
        // Layouts shared by both stacks hold a gold view of each; the other stack's one stays hidden.
        if (!($.getActivity() instanceof BaseActivity)) { setVisibility(GONE); return; }
        // Fills the @MQBindElement fields that the click wiring and reload below rely on.
        $.binder(this);

        accountService = AltServiceFactory.create($).accountService();
        reload();

        rechargeCoinView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                if ($.getActivity() instanceof CoinTaskActivity) {
                    AltServiceFactory.create($).statService().recordEvent("502", "点击任务页面充值");
                }
                if($.getActivity() instanceof CoinExchangeActivity) {
                    AltServiceFactory.create($).statService().recordEvent("619", "点击兑换页面充值");
                }
                // The cast to BaseActivity holds, because onInit returns early in any other
                // activity.
                CoinRechargeActivity.start($.getActivity(BaseActivity.class));
            }
        });

        changeCoinView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                if ($.getActivity() instanceof CoinTaskActivity) {
                    AltServiceFactory.create($).statService().recordEvent("501", "点击任务页面兑换");
                }

                if ($.getActivity() instanceof CoinRechargeActivity) {
                    AltServiceFactory.create($).statService().recordEvent("701", "点击充值页面兑换");
                }
                // Logged on every exchange click, whichever activity hosts the view.
                AltServiceFactory.create($).statService().recordPage("700", "进入充值页面");
                CoinExchangeActivity.launchCoinExchange($.getActivity(BaseActivity.class));
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void showUserInfo() {
        userInfoLayout.visible(View.VISIBLE);
    }

    /**
     * Each call sends a new account refresh and repaints every field from the session stored after
     * it.
     */
    public void reload() {
        accountService.refreshAccount(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {

                    // The values come from the session the account service holds after refreshing,
                    // not from the response itself.
                    UserAuth auth = accountService.getSession();
                    coinView.text(auth.getUser().getCoin()+"个金币");
                    nicknameView.text(auth.getUser().getNickname());

                    RequestOptions requestOption =
                            new RequestOptions().centerCrop().transform(new MQCircleTransform());
                    $.imageRequestManager().load(auth.getUser().getAvatar()).apply(requestOption).into(avatarView.toImageView());

                    // VIP users get gold text and others grey; both branches set text and colour,
                    // so the view never keeps the previous state.
                    if(auth.getUser().isVip()) {
                        vipStatusView.text("已开通VIP会员");
                        vipStatusView.textColor($.util().color().parse("#d39b15"));
                    } else {
                        vipStatusView.textColor($.util().color().parse("#888888"));
                        vipStatusView.text("未开通VIP会员");
                    }

                    downloadScoreView.text("剩余" + auth.getUser().getScore()+"个资源币");

                    if(loadListener!=null) {
                        loadListener.onLoad(auth);
                    }
                } else {
                    // On failure the listener receives null, as its interface documents, and then
                    // the server's message is shown.
                    if(loadListener!=null) {
                        loadListener.onLoad(null);
                    }
                    $.toast(response.getMessage());
                }
            }
        });
    }
}
