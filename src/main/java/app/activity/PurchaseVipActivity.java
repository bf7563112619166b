/*
 * Sells VIP membership. It lists VIP products, lets the user pick one and pay through WeChat or
 * Alipay, and around that shows the user's gold and VIP info, a comment list, a rotating banner of
 * recent purchases and an optional intro video. onInit wires the payment tabs and loads the
 * product list, and it calls updateComments, which in turn starts the purchase banner and the
 * video. A tap on the order button creates an order from the selected product's action and hands
 * its id to the payment helper that payType picks. finish is overridden to ask through
 * FinishDialog, so paths that must close without asking call super.finish directly.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

import cn.jzvd.Jzvd;

import com.valsanor.gtedu.R;
import com.valsanor.psedu.main.view.GoldInfoView;
import com.valsanor.sheying.main.view.AngleImageView;
import com.valsanor.psedu.main.widget.MQVideoPlayer;

import java.util.List;

import app.adapter2.RecommendAdapter;
import app.adapter2.VipAdapter;
import alipay.PayHelper;
import alipay.PayResult;
import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import community.CommunityService;
import dialog.FinishDialog;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.main.optimize.MQRecyclerViewAdapter;
import m.query.manager.MQEventManager;
import m.query.utils.ThreadUtils;
import app.model.UserAuth;
import app.model.Product;
import app.model.Order;
import app.model.PayRecord;
import app.model.AppConfig;
import app.contract.v7.CoinService;
import wxpay.WxPayHelper;

public class PurchaseVipActivity extends BaseActivity {


    /**
     * Hidden until the comments request returns at least one item.
     */
    @MQBindElement(R.id.ll_home)
    ViewElement homeLayout;

    /**
     * Adapter for the comment list. updateComments creates it once and reuses it on later calls.
     */
    VipAdapter commentAdapter;

    CoinService orderModel;

    @MQBindElement(R.id.btn_order)
    ViewElement orderButton;

    @MQBindElement(R.id.rv_my_lesson_play_history)
    ViewElement playHistoryList;

    @MQBindElement(R.id.video_current_time)
    ViewElement videoCurrentTime;

    @MQBindElement(R.id.ll_repassword)
    ViewElement repasswordLayout;

    @MQBindElement(R.id.tv_service_customer_qq)
    ViewElement customerQqText;

    @MQBindElement(m.query.R.id.search_bar)
    ViewElement vipListView;

    @MQBindElement(m.query.R.id.wrapper_controls)
    ViewElement controlsWrapper;

    @MQBindElement(R.id.retry_btn)
    ViewElement retryButton;

    @MQBindElement(m.query.R.id.rotate_scroll_wheel)
    ViewElement wechatTab;

    @MQBindElement(com.awen.photo.R.id.root_fl)
    ViewElement alipayTab;

    @MQBindElement(R.id.ssdk_sms_id_clCountry)
    ViewElement countryView;

    @MQBindElement(m.query.R.id.glide_custom_view_target_tag)
    ViewElement goldInfoView;

    /**
     * Adapter for the VIP product list. It stays null until loadVipList succeeds, and submitOrder
     * reads its selected item.
     */
    RecommendAdapter vipAdapter;

    /**
     * 1 selects the WeChat path and 2 the Alipay path. It starts at 1 and only the two tab clicks
     * change it.
     */
    int payType = 1;

    @MQBindElement(R.id.iv_author_avatar)
    ViewElement avatarView;

    /**
     * Set only when the intro video starts and cleared when the video is handed to another screen.
     * onPause, onResume and onDestroy touch the player only while this is non-null.
     */
    MQVideoPlayer videoPlayer;

    @MQBindElement(R.id.replay_text)
    ViewElement replayText;

    /**
     * Recent purchase records for the rotating banner, replaced each time updateRemindOrder
     * succeeds.
     */
    List<PayRecord> remindOrders;

    @MQBindElement(R.id.rl_taobao_loading)
    ViewElement loadingLayout;

    /**
     * Index of the next record to show in the banner. -1 means the banner has not shown anything
     * yet.
     */
    int remindIndex = -1;

    /**
     * Does nothing when no user is logged in. A logged-in user at the highest level gets a toast
     * instead of the page.
     */
    public static void open(MQManager $) {
        if (ServiceFactory.create($).accountService().isLoggedIn()) {
            if(!ServiceFactory.create($).accountService().getUser().isHighestLevel()){
                $.getActivity(BaseActivity.class).startActivityAnimate(
                        PurchaseVipActivity.class
                );
            }else{
                $.toast("您已开通最高权限，无需再次开通");
            }

        }

    }

    /**
     * Every call to finish shows FinishDialog first, and the activity closes only when the
     * dialog's finish listener fires.
     */
    @Override
    public void finish() {
        FinishDialog dialog = new FinishDialog($);
        dialog.setOnFinishListener(new FinishDialog.OnFinishListener() {
            @Override
            public void onFinish() {
                PurchaseVipActivity.super.finish();
            }
        });
        dialog.show();
    }

    /**
     * The video controls stay hidden unless the app settings give a video URL starting with
     * "http". A null config, a blank URL or any other scheme leaves them hidden.
     */
    void initVideo() {
        controlsWrapper.visible(View.GONE);
        ServiceFactory.create($).appSettings().reload(true, new ApiCallback() {
            @Override
            public void onResult(ApiResponse res) {
                AppConfig info = res.get(AppConfig.class);
                if (info == null) {
                    return;
                }
                String videoUrl = info.getVipOrderVideoUrl();
                if ($.util().str().isNotBlank(videoUrl)) {
                    if (videoUrl.indexOf("http") != 0) {
                        return;
                    }
                    // The player loops and starts from position 0 as soon as it is set up.
                    videoPlayer = replayText.toView(MQVideoPlayer.class);
                    videoPlayer.setRecyclePlay(true);
                    videoPlayer.setUp(videoUrl, "", 0);
                    videoPlayer.startVideo();
                    Jzvd.setVideoImageDisplayType(0);
                    controlsWrapper.visible(View.VISIBLE);
                    // The tap hands the URL to VideoDetailActivity and clears videoPlayer so the
                    // lifecycle hooks stop touching it. It then shrinks the controls to 50 by 50
                    // pixels and releases all players.
                    retryButton.click(element -> {
                        videoPlayer = null;
                        VideoDetailActivity.open($, videoUrl, "APP视频简介");
                        controlsWrapper.height($.px(50));
                        controlsWrapper.width($.px(50));
                        Jzvd.releaseAllVideos();
                    });
                }

            }
        });

    }

    /**
     * The banner is hidden before the records are fetched; playRemindOrder shows it again once it
     * has a first record.
     */
    void loadRemindOrder() {
        repasswordLayout.visible(View.GONE);
        updateRemindOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoPlayer != null) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    protected void onInit() {
        showNavBar("开通VIP特权", true);
        // The right nav button opens the service chat.
        showNavBarRightButton(R.mipmap.placeholder_480_270, element -> {
            ServiceFactory.create($).contactService().openServiceChat();
        });
        avatarView.toView(AngleImageView.class).initRoundAngle($.px(6), $.px(6), $.px(6), $.px(6));
        countryView.visible(View.GONE);
        orderModel = ServiceFactory.create($).coinService();
        goldInfoView.getGoldInfoView().showUserInfo();
        goldInfoView.getGoldInfoView().setOnLoadListener(new GoldInfoView.OnLoadListener() {
            @Override
            public void onLoad(UserAuth info) {
                // The result is dropped once the activity is closing.
                if ($.getActivity().isFinishing()) {
                    return;
                }
                if (info != null) {
                    // The VIP expiry text appears only for a VIP who is not at the highest level.
                    // Highest-level users, non-VIP users and a null info all get an empty text.
                    if(!info.getUser().isHighestLevel() && info.getUser().isVip()){
                        videoCurrentTime.text("（VIP到期时间：" + info.getUser().getVipDatetime() + "）");
                    }else{
                        videoCurrentTime.text("");
                    }
                } else {
                    videoCurrentTime.text("");
                }
            }
        });
        // A payment success event closes the page through super.finish, skipping the exit dialog.
        $.setEvent("order_pay_success", new MQEventManager.MQEventListener() {
            @Override
            public void onEvent(MQEventManager.MQEventOption result) {
                PurchaseVipActivity.super.finish();

            }
        });
        // The product section stays hidden and the overlay stays open until loadVipList returns.
        loadingLayout.visible(View.GONE);
        $.openLoading();
        wechatTab.click(element -> {
            payType = 1;
            wechatTab.childAt(1).image(R.mipmap.tab_icon_book_unselect);
            alipayTab.childAt(1).image(R.mipmap.tab_icon_book_select);
        });
        alipayTab.click(element -> {
            payType = 2;
            wechatTab.childAt(1).image(R.mipmap.tab_icon_book_select);
            alipayTab.childAt(1).image(R.mipmap.tab_icon_book_unselect);
        });
        orderModel.loadVipList(new ApiCallback() {
            /**
             * 提交订单，并开始支付
             */
            void submitOrder(MQElement element) {
                // Each payment path first checks that its app is installed. If it is not, an alert
                // is shown and no order is created.
                if(payType == 1 && !RatingActivity.isWeixinAvilible($.getContext())) {
                    $.alert("检测到您没有安装微信，无法使用微信付款。");
                    return;
                }
                if(payType == 2 && !RatingActivity.checkAliPayInstalled($.getContext())) {
                    $.alert("检测到您没有安装支付宝，无法使用支付宝付款。");
                    return;
                }
                $.openLoading();

                // The order is built from the action of the product currently selected in
                // vipAdapter.
                orderModel.createOrder(vipAdapter.getSelectedItem().getAction(), new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse res) {
                        // The spinner is closed here; the payment reports its own result.
                        if (res.isSuccess()) {
                            $.closeLoading();
                            // Only the order id is passed on, and payType then picks which helper
                            // receives it.
                            String orderInfo = res.get(Order.class).getOrderId();
                            if(payType == 1) {
                                payWXPay(orderInfo);
                            }
                            if(payType == 2) {
                                payAliPay(orderInfo);
                            }
                        } else {
                            $.closeLoading();
                            $.toast(res.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResult(ApiResponse response) {
                if ($.getActivity().isFinishing()) {
                    return;
                }
                $.closeLoading();
                if (response.isSuccess()) {
                    // Each success builds a new RecommendAdapter from the list. Nested scrolling
                    // is turned off so the list scrolls together with its parent.
                    vipAdapter = new RecommendAdapter($, true);
                    List items = response.get(List.class);
                    vipAdapter.setDataSource(items);
                    vipListView.toView(RecyclerView.class).setAdapter(vipAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());
                    vipListView.toView(RecyclerView.class).setLayoutManager(linearLayoutManager);
                    vipListView.toView(RecyclerView.class).setNestedScrollingEnabled(false);


                    vipAdapter.setOnItemClickListener(new MQRecyclerViewAdapter.OnItemClickListener<Product>() {
                        @Override
                        public void onItemClick(int position, Product data) {
                            vipAdapter.setSelect(position);
                            orderButton.childAt(0).text("需支付" + data.getCost() + "元，点击立即下单 >>");
                        }
                    });
                    // The button text is set from the product selected at the start, before any
                    // tap. Tapping another item moves the selection and updates the cost shown.
                    Product selectedItem = vipAdapter.getSelectedItem();
                    orderButton.childAt(0).text("需支付" + selectedItem.getCost() + "元，点击立即下单 >>");
                    // The order button is bound only here, so no order can be placed until the
                    // product list has loaded.
                    orderButton.click(this::submitOrder);

                    loadingLayout.visible(View.VISIBLE);

                } else {
                    $.toast(response.getMessage());
                    // If the product list fails to load, the page closes without the exit dialog,
                    // since there is nothing to buy.
                    PurchaseVipActivity.super.finish();
                }

            }
        });
        // Runs alongside the product request rather than after it.
        updateComments();
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_purchase_vip;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoPlayer != null) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gold info is reloaded on every resume, so balance and VIP state refresh after the user
        // returns from another screen.
        reloadGoldInfo();
        if(videoPlayer != null) {
            Jzvd.goOnPlayOnResume();
        }
    }

    /**
     * Status 0 shows a failure toast and -1 a cancel toast, and 1 counts as paid. Any other status
     * does nothing.
     */
    void payAliPay(String payInfo) {
        PayHelper payHelper = new PayHelper($);
        payHelper.setOrderInfo(payInfo);
        payHelper.setPayCallback(new PayHelper.PayCallback() {
            @Override
            public void onResult(int status, PayResult result) {
                if (status == 0) {
                    $.toast("支付失败，请重试");
                } else if (status == -1) {
                    $.toast("取消支付");
                } else if (status == 1) {


                    $.openLoading();
                    // After payment the user info is reloaded before the page closes. The success
                    // toast and the close happen whatever that reload returns.
                    ServiceFactory.create($).accountService().loadUserInfo(new ApiCallback() {
                        @Override
                        public void onResult(ApiResponse res) {
                            $.closeLoading();
                            $.toast("支付成功");
                            PurchaseVipActivity.super.finish();
                        }
                    });
                }
            }
        });
        payHelper.pay();
    }

    /**
     * Only a failure listener is set here; unlike payAliPay, this method has no success branch of
     * its own.
     */
    void payWXPay(String payInfo) {
        WxPayHelper payHelper = WxPayHelper.getInstance($);
        WxPayHelper.setFailureListener(new WxPayHelper.OnFailureListener() {
            @Override
            public void onFailure() {
                $.toast("支付失败，请重试");

            }
        });
        payHelper.pay(payInfo);

    }

    // 循环展示最近的购买记录，每条停留5秒
    void playRemindOrder() {
        // Stops as soon as the activity is finishing, so timers still pending after close do
        // nothing.
        if (isFinishing()) {
            return;
        }
        // A null or empty list ends the loop, because no further call is scheduled.
        if (remindOrders != null) {
            if (remindOrders.size() > 0) {
                // First pass: shows record 0, makes the banner visible and moves the index to 1,
                // then schedules the next call after 5 seconds.
                if (remindIndex == -1) {
                    remindIndex = 0;
                    repasswordLayout.visible(View.VISIBLE);
                    PayRecord remindOrderItem = remindOrders.get(remindIndex);
                    customerQqText.text(remindOrderItem.getPayTime() + "【" + remindOrderItem.getUserNickname() + "】购买了" + remindOrderItem.getTitle());
                    remindIndex++;
                    $.util().thread().delayed(5000, new ThreadUtils.MQThreadDelayedListener() {
                        @Override
                        public void onFinish() {
                            playRemindOrder();
                        }
                    });
                } else {


                    // Example with three records: the next calls show records 1 and 2 and leave
                    // the index at 3. The call after that resets the index to 0 and fetches the
                    // list again. The index is no longer -1, so the new list runs through the fade
                    // branch starting from record 0.
                    if (remindIndex >= remindOrders.size()) {
                        remindIndex = 0;

                        updateRemindOrder();
                    } else {
                        // The text fades out, switches to the record at remindIndex and fades back
                        // in. Only then is the next call scheduled, so each step takes both fades
                        // plus 5 seconds.
                        customerQqText.fadeOut(0, 500, new MQElement.MQAnimationListener() {
                            @Override
                            public void onAnimationEnd(MQElement element, Animation animation) {
                                PayRecord remindOrderItem = remindOrders.get(remindIndex);
                                customerQqText.text(remindOrderItem.getPayTime() + "【" + remindOrderItem.getUserNickname() + "】购买了" + remindOrderItem.getTitle());
                                remindIndex++;
                                customerQqText.fadeIn(1, 500, new MQElement.MQAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(MQElement element, Animation animation) {

                                        $.util().thread().delayed(5000, new ThreadUtils.MQThreadDelayedListener() {
                                            @Override
                                            public void onFinish() {
                                                playRemindOrder();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(MQElement element, Animation animation) {}

                                    @Override
                                    public void onAnimationStart(MQElement element, Animation animation) {}
                                });
                            }

                            @Override
                            public void onAnimationRepeat(MQElement element, Animation animation) {}

                            @Override
                            public void onAnimationStart(MQElement element, Animation animation) {}
                        });

                    }


                }
            }
        }
    }

    public void reloadGoldInfo() {
        // Called from onResume, and skipped while the bound element is null.
        if (goldInfoView != null) {
            goldInfoView.getGoldInfoView().reload();
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    void updateComments() {
        // Hidden until a non-empty list arrives. A failed, null or empty reply leaves it hidden.
        homeLayout.visible(View.GONE);

        if (commentAdapter == null) {
            commentAdapter = new VipAdapter($);

            playHistoryList.toRecycleView().setAdapter(commentAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());
            playHistoryList.toRecycleView().setLayoutManager(linearLayoutManager);
        }
        CommunityService.getInstance($).getComments(new ApiCallback() {
            @Override
            public void onResult(ApiResponse res) {
                if (res.isSuccess()) {
                    List items = res.get(List.class);
                    if (items != null) {
                        if (items.size() > 0) {
                            homeLayout.visible(View.VISIBLE);

                            commentAdapter.setDataSource(items);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // This method also starts the purchase banner and the intro video, so calling it again
        // restarts both.
        loadRemindOrder();
        initVideo();
    }

    void updateRemindOrder() {
        // On success the stored list is replaced and the banner moves on. On failure nothing
        // further is scheduled, so the banner stays on its last record.
        CommunityService.getInstance($).getRemindOrders(new ApiCallback() {
            @Override
            public void onResult(ApiResponse res) {
                if (res.isSuccess()) {
                    remindOrders = res.get(List.class);
                    playRemindOrder();
                }
            }
        });

    }
}
