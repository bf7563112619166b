/*
 * VIP purchase screen. It loads the packages on offer into a selectable list, lets the user choose
 * WeChat or Alipay, asks the server for an order for the chosen package, and passes the order id
 * to the matching pay helper. Alongside that it loads user comments, cycles recent purchase
 * records through a ticker with five-second pauses, and plays an intro video from the app config.
 * finish is overridden to ask first, so paths that must really close call super.finish directly.
 * paymentType, priceAdapter, remindOrders and remindIndex are shared across these asynchronous
 * callbacks.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

import cn.jzvd.Jzvd;

import com.valsanor.gtedu.R;
import com.valsanor.sheying.main.view.AngleImageView;
import com.valsanor.psedu.main.widget.MQVideoPlayer;

import java.util.List;

import app.adapter3.CommentAdapter;
import app.adapter3.GoldPackageAdapter;
import app.model.AppConfig;
import app.model.Order;
import app.model.PayRecord;
import app.model.Product;
import app.request.alt.AltServiceFactory;
import app.element.ElementRef;
import dialog.FinishDialog;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.utils.ThreadUtils;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.contract.v8.PaymentService;
import repository.CommentRepository;
import alipay.PayHelper;
import wxpay.WxPayHelper;

/**
 * 会员充值页
 */
public class VipActivity extends BaseActivity {

    @MQBindElement(R.id.ll_lesson_detail_author)
    ElementRef lessonAuthorBox;

    @MQBindElement(R.id.rv_recharge_gold)
    ElementRef rechargeGoldList;

    @MQBindElement(R.id.tv_text_right)
    ElementRef remindText;

    @MQBindElement(R.id.ll_repassword)
    ElementRef remindBox;

    @MQBindElement(R.id.radioButton)
    ElementRef videoHolder;
    @MQBindElement(m.query.R.id.wrapper_rotate_by_angle)
    ElementRef videoCloseIcon;
    @MQBindElement(com.awen.photo.R.id.recyclerView)
    ElementRef videoMask;

    /**
     * Records shown by the ticker; updateRemindOrder replaces the whole list each time the ticker
     * wraps around.
     */
    List<PayRecord> remindOrders;

    CommentAdapter commentAdapter;

    PaymentService paymentService;

    GoldPackageAdapter priceAdapter;


    /**
     * Non-null only while the inline intro video is set up; the lifecycle methods check it before
     * calling Jzvd.
     */
    MQVideoPlayer videoPlayer;

    @MQBindElement(R.id.rl_user_info)
    ElementRef userInfoBox;

    @MQBindElement(m.query.R.id.group_divider)
    ElementRef goldInfoView;

    @MQBindElement(m.query.R.id.search_button)
    ElementRef priceList;

    @MQBindElement(R.id.btn_regist)
    ElementRef payButton;

    @MQBindElement(R.id.video_surface_box)
    ElementRef vipExpireText;

    @MQBindElement(R.id.rule)
    ElementRef wechatTab;
    @MQBindElement(m.query.R.id.rtv_msg_tip)
    ElementRef alipayTab;
    // 支付 1 微信 2 支付宝
    int paymentType = 1;

    @MQBindElement(R.id.ssdk_sina_web_title_id)
    ElementRef vipHint;

    /**
     * -1 means the ticker has not started yet; after that it is the index of the next record to
     * show.
     */
    int remindIndex = -1;

    @MQBindElement(R.id.iv_back)
    ElementRef avatarImage;

    /**
     * Does nothing when ensureLoggedIn returns false. Users already at the highest level get a
     * toast instead of the screen.
     */
    public static void open(MQManager $) {
        if (AltServiceFactory.create($).accountService().ensureLoggedIn()) {
            if (!AltServiceFactory.create($).accountService().getProfile().isHighestLevel())
                $.getActivity(BaseActivity.class).startActivityAnimate(VipActivity.class);
            else {
                $.toast("您已开通最高权限，无需再次开通");
            }
        }
    }

    /**
     * Every ordinary close, such as the back button, goes through this dialog. super.finish in the
     * lambda closes the activity once the dialog confirms.
     */
    @Override
    public void finish() {
        // 询问是否离开
        FinishDialog dialog = new FinishDialog($);
        dialog.setOnFinishListener(() -> super.finish());
        dialog.show();
    }

    /**
     * The close icon stays hidden unless the config delivers a usable video URL.
     */
    void initVideo() {
        videoCloseIcon.visible(View.GONE);
        AltServiceFactory.create($).appSettings().reload(true, new ResponseCallback() {
            // Clearing videoPlayer makes onPause, onResume and onDestroy skip their Jzvd calls
            // once the video moves to its own screen. The inline player is then released.
            private void playIntroVideo(String url, MQElement element) {
                videoPlayer = null;
                VideoPlayActivity.open($, url, "APP视频简介");
                videoCloseIcon.height($.px(50));
                videoCloseIcon.width($.px(50));
                Jzvd.releaseAllVideos();
            }

            @Override
            public void onResult(Response response) {
                AppConfig appConfig = response.getData(AppConfig.class);
                // A failed config request brings no config, and so no video.
                if (appConfig == null) return;
                String videoUrl = appConfig.getVipOrderVideoUrl();
                if ($.util().str().isNotBlank(videoUrl) && videoUrl.indexOf("http") == 0) {
                    // 设置播放地址
                    videoPlayer = videoHolder.toView(MQVideoPlayer.class);
                    videoPlayer.setRecyclePlay(true);
                    videoPlayer.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);
                    // 开始播放
                    videoPlayer.startVideo();
                    Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);

                    // 显示关闭按钮
                    videoCloseIcon.visible(View.VISIBLE);

                    // 绑定播放事件
                    videoMask.click(v -> this.playIntroVideo(videoUrl, v));
                }
            }
        });
    }

    /**
     * Keeps the ticker hidden until the records arrive.
     */
    void loadRemindOrder() {
        remindBox.visible(View.GONE);
        updateRemindOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all Jzvd videos only when an inline player was created.
        if (videoPlayer != null) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    protected void onInit() {

        showNavBar("开通VIP特权", true);
        showNavBarRightButton(R.mipmap.placeholder_256_256, v -> AltServiceFactory.create($).contactService().openCustomerService());

        avatarImage.toView(AngleImageView.class).initRoundAngle($.px(6), $.px(6), $.px(6), $.px(6));
        vipHint.visible(View.GONE);

        // Payment requests here go through the coin service.
        paymentService = AltServiceFactory.create($).coinService();

        goldInfoView.asView().showUserInfo();
        // The expiry line is shown only for a VIP below the highest level; a null auth, a
        // highest-level user or a non-VIP gets an empty text. The finishing check keeps the
        // callback from touching views after the screen closes.
        goldInfoView.asView().setOnLoadListener(userAuth -> {
            if ($.getActivity().isFinishing()) return;
            if (userAuth == null || userAuth.getUser().isHighestLevel() || !userAuth.getUser().isVip()) {
                this.vipExpireText.text("");
            } else {
                this.vipExpireText.text("（VIP到期时间：" + userAuth.getUser().getVipDatetime() + "）");
            }
        });

        // On this event the screen closes through super.finish and skips the leave dialog.
        $.setEvent("order_pay_success", e -> super.finish());

        this.userInfoBox.visible(View.GONE);
        // The overlay stays open and the user box stays hidden until the package list response
        // arrives.
        this.$.openLoading();

        // Each tab sets paymentType and swaps the icons on both tabs, so the two tabs always show
        // opposite states.
        wechatTab.click(e -> {
            paymentType = 1;
            wechatTab.childAt(1).image(R.mipmap.tab_icon_book_unselect);
            alipayTab.childAt(1).image(R.mipmap.tab_icon_book_select);
        });

        alipayTab.click(e -> {
            paymentType = 2;
            wechatTab.childAt(1).image(R.mipmap.tab_icon_book_select);
            alipayTab.childAt(1).image(R.mipmap.tab_icon_book_unselect);
        });



        paymentService.loadCategories(new ResponseCallback() {
            // Refuses the chosen method when its app is not installed. Otherwise it sends the
            // selected package's action to the server and, on success, passes the returned order
            // id to the helper that matches paymentType.
            private void submitOrder(MQElement element) {
                if (paymentType == 1 && !BaseRatingActivity.isWeixinAvilible($.getContext())) {
                    $.alert("检测到您没有安装微信，无法使用微信付款。");
                } else if (paymentType == 2 && !BaseRatingActivity.checkAliPayInstalled($.getContext())) {
                    $.alert("检测到您没有安装支付宝，无法使用支付宝付款。");
                } else {
                    $.openLoading();
                    paymentService.requestAction(priceAdapter.getSelectedItem().getAction(), new ResponseCallback() {
                        @Override
                        public void onResult(Response response) {
                            if (response.isSuccess()) {
                                $.closeLoading();
                                Order order = response.getData(Order.class);
                                String orderId = order.getOrderId();
                                if (paymentType == 1) payWXPay(orderId);
                                if (paymentType == 2) payAliPay(orderId);
                            } else {
                                $.closeLoading();
                                $.toast(response.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onResult(Response response) {

                // The response can arrive after the screen has closed, so it is ignored then.
                if ($.getActivity().isFinishing()) return;

                $.closeLoading();

                if (response.isSuccess()) {

                    // A fresh adapter is made for each response; submitOrder reads priceAdapter at
                    // click time, so it always uses the latest one.
                    priceAdapter = new GoldPackageAdapter($, true);

                    List<Product> productList = response.getData(List.class);

                    priceAdapter.setDataSource(productList);
                    priceList.toView(RecyclerView.class).setAdapter(priceAdapter);
                    LinearLayoutManager manager = new LinearLayoutManager($.getContext());
                    priceList.toView(RecyclerView.class).setLayoutManager(manager);
                    priceList.toView(RecyclerView.class).setNestedScrollingEnabled(false);

                    // A tap moves the selection and rewrites the button text with that package's
                    // cost.
                    priceAdapter.setOnItemClickListener((position, product) -> {
                        priceAdapter.setSelect(position);
                        payButton.childAt(0).text("需支付" + product.getCost() + "元，点击立即下单 >>");
                    });

                    // The first text uses whatever item the adapter reports as selected before any
                    // tap.
                    payButton.childAt(0).text("需支付" + priceAdapter.getSelectedItem().getCost() + "元，点击立即下单 >>");
                    payButton.click(this::submitOrder);

                    userInfoBox.visible(View.VISIBLE);
                } else {
                    $.toast(response.getMessage());
                    // A failed load closes the screen without the leave dialog.
                    VipActivity.super.finish();
                }
            }
        });

        // Besides the comments, this also starts the purchase ticker and the intro video.
        updateComments();


    }

    @Override
    protected int onLayout() {
        return R.layout.activity_register;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 处理视频
        if (videoPlayer != null) {
            // The video is paused and resumed only while an inline player exists.
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the user info refreshes after coming back from a payment app.
        reloadGoldInfo();

        // 处理视频
        if (videoPlayer != null) {
            Jzvd.goOnPlayOnResume();
        }

    }


    /**
     * payResult 1 refreshes the account and then closes without the dialog, 0 reports failure and
     * -1 reports a cancel; any other value does nothing.
     */
    void payAliPay(String orderId) {

        PayHelper payHelper = new PayHelper($);

        payHelper.setOrderInfo(orderId);

        payHelper.pay((payResult, payInfo) -> {
            if (payResult == 1) {
                $.openLoading();
                AltServiceFactory.create($).accountService().refreshAccount(new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        $.closeLoading();
                        $.toast("支付成功");
                        VipActivity.super.finish();
                    }
                });
            } else if (payResult == 0) {
                $.toast("支付失败，请重试");
            } else if (payResult == -1) {
                $.toast("取消支付");
            }
        });

    }

    /**
     * Only a failure listener is set here, and it is static on WxPayHelper; this method has no
     * success handling.
     */
    void payWXPay(String orderId) {

        WxPayHelper pay = WxPayHelper.getInstance($);

        WxPayHelper.setFailureListener(() -> $.toast("支付失败，请重试"));

        pay.pay(orderId);

    }

    /**
     * With 3 records, the first call shows index 0, sets the index to 1 and waits 5 s. The next
     * calls fade to index 1 and then 2, leaving the index at 3. The call after that sees 3 ==
     * size, resets to 0 and reloads the records, and the reload calls back here. Because the index
     * is now 0 and not -1, that call takes the fade branch and shows index 0.
     */
    void playRemindOrder() {

        // Ends the delayed self-calls once the activity is finishing; otherwise each call
        // schedules the next one.
        if (isFinishing()) return;

        if (remindOrders != null && remindOrders.size() > 0) {

            if (remindIndex == -1) {
                remindIndex = 0;
                remindBox.visible(View.VISIBLE);
                PayRecord order = remindOrders.get(remindIndex);
                String remindMessage = order.getPayTime() + "【" + order.getUserNickname() + "】购买了" + order.getTitle();
                remindText.text(remindMessage);
                remindIndex++;

                // 间隔5秒播放下一个
                $.util().thread().delayed(5000, new ThreadUtils.MQThreadDelayedListener() {
                    @Override
                    public void onFinish() {
                        playRemindOrder();
                    }
                });

            } else {
                // 到达了尾部
                if (remindIndex == remindOrders.size()) {
                    remindIndex = 0;
                    updateRemindOrder();
                } else {

                    // The text changes only after the fade-out ends. The index then advances, the
                    // text fades back in, and the next five-second wait starts only when the
                    // fade-in ends.
                    remindText.fadeOut(0, 500, new MQElement.MQAnimationListener() {
                        @Override
                        public void onAnimationStart(MQElement element, Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(MQElement element, Animation animation) {
                            PayRecord order = remindOrders.get(remindIndex);
                            String remindMessage = order.getPayTime() + "【" + order.getUserNickname() + "】购买了" + order.getTitle();
                            remindText.text(remindMessage);
                            remindIndex++;
                            remindText.fadeIn(1, 500, new MQElement.MQAnimationListener() {
                                @Override
                                public void onAnimationStart(MQElement element, Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(MQElement element, Animation animation) {
                                    // 间隔5秒播放下一个
                                    $.util().thread().delayed(5000, new ThreadUtils.MQThreadDelayedListener() {
                                        @Override
                                        public void onFinish() {
                                            playRemindOrder();
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(MQElement element, Animation animation) {

                                }
                            });

                        }

                        @Override
                        public void onAnimationRepeat(MQElement element, Animation animation) {

                        }
                    });

                }

            }

        }

    }

    /**
     * Guards against an unbound goldInfoView, since onResume can call this.
     */
    public void reloadGoldInfo() {
        if (this.goldInfoView != null) this.goldInfoView.asView().reload();
    }

    /**
     * The adapter and layout manager are created once and reused on later calls. The comment box
     * stays hidden unless the response holds at least one comment.
     */
    @SuppressLint("NotifyDataSetChanged")
    void updateComments() {

        lessonAuthorBox.visible(View.GONE);

        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter($);
            rechargeGoldList.toRecycleView().setAdapter(commentAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager($.getContext());
            rechargeGoldList.toRecycleView().setLayoutManager(layoutManager);
        }

        CommentRepository.create($).loadComments(new ResponseCallback() {
            @Override
            public void onResult(Response response) {

                if (response.isSuccess()) {

                    List comments = response.getData(List.class);

                    // A null or empty list leaves the box hidden and the adapter unchanged.
                    if (comments != null && comments.size() > 0) {
                        lessonAuthorBox.visible(View.VISIBLE);
                        commentAdapter.setDataSource(comments);
                        commentAdapter.notifyDataSetChanged();
                    }

                }

            }
        });

        loadRemindOrder();
        initVideo();

    }

    /**
     * Replaces remindOrders and restarts playback. A failed request makes no further call, so the
     * ticker stops there.
     */
    void updateRemindOrder() {
        CommentRepository.create($).loadPayRecords(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    List<PayRecord> records = response.getData(List.class);
                    remindOrders = records;
                    playRemindOrder();
                }
            }
        });
    }
}
