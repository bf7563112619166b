/*
 * Detail page for one downloadable resource. It loads the resource named by the "KEY_ID" extra,
 * fills in the header, price and VIP prompt, renders the HTML content, and handles download,
 * purchase, favorite and share. onResume calls loadData each time the page comes to the front;
 * each successful load replaces resource, runs inView and binds the click handlers again. Buying a
 * locked resource calls loadData(true), which reloads it and then runs download. The review flag
 * in AppConfig switches the page to a mode with no login check, no purchase and no VIP prompts.
 */
package app.activity;

import android.content.Intent;
import android.view.View;

import app.base.ServiceFactory;
import com.valsanor.gtedu.R;

import app.bridge.JsBridge;
import app.share.QqShareHelper;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.module.alert.MQAlert;
import app.contract.v7.CollectService;
import app.contract.v7.FlagContract;
import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;
import app.model.User;
import app.model.LockedPost;
import app.model.AppConfig;

public class ResourceDetailActivity extends BaseActivity {

    @MQBindElement(R.id.ll_header)
    ViewElement headerView;

    @MQBindElement(com.valsanor.psedu.R.id.wv_resource_detail)
    ViewElement webView;

    @MQBindElement(R.id.ll_vip_tequan)
    ViewElement shareView;

    FlagContract adManager;

    /**
     * Null until the first load succeeds. inView, updateCollect and every handler read it without
     * a null check, so they may only run after loadData has filled it.
     */
    LockedPost resource;

    CollectService collectService;

    @MQBindElement(R.id.rl_main)
    ViewElement downloadButton;

    @MQBindElement(R.id.tv_empty)
    ViewElement collectView;

    @MQBindElement(R.id.iv_desp)
    ViewElement collectIcon;

    @MQBindElement(R.id.tv_kt_vip)
    ViewElement vipLabelView;

    @MQBindElement(R.id.iv_text)
    ViewElement coverImageView;

    @MQBindElement(R.id.tv_weixin)
    ViewElement titleView;

    @MQBindElement(R.id.tv_lesson_detail_author)
    ViewElement downloadCountView;

    @MQBindElement(R.id.tv_finish)
    ViewElement priceView;

    @MQBindElement(R.id.tv_next_button)
    ViewElement nextButtonView;

    public static void launch(BaseActivity activity, String id) {
        Intent intent = new Intent(activity, ResourceDetailActivity.class);
        intent.putExtra("KEY_ID", id);
        activity.startActivityAnimate(intent);
    }

    /**
     * The VIP purchase page opens only when checkLogin returns true; otherwise the tap does
     * nothing more here.
     */
    void bindVipEvent() {
        nextButtonView.click(new MQElement.MQOnClickListener() {

            @Override
            public void onClick(MQElement e) {
                if (ServiceFactory.create($).accountService().checkLogin()) {
                    PurchaseVipActivity.open($);
                }
            }
        });
    }

    /**
     * Copies the resource summary as the download address and reports a hit for this id. It then
     * offers to share the same address to QQ. Declining does nothing more, and a failed QQ share
     * shows a toast.
     */
    public void download() {
        String url = resource.getSummary();
        $.clipboardText(url);

        ServiceFactory.create($).articleService().reportHit(getId());

        $.confirm("提示：", "下载地址已经复制，您现在要发送到QQ吗？", "发送到QQ", "一会儿再说", new MQAlert.MQOnClickListener() {

            @Override
            public void onClick() {

                if (!QqShareHelper.shareToQq($.getContext(), url)) {
                    $.toast("发送失败，请确认是否安装QQ应用。");
                }
            }
        }, new MQAlert.MQOnClickListener() {

            @Override
            public void onClick() {
            }
        });
    }

    public String getId() {
        return getIntent().getStringExtra("KEY_ID");
    }

    /**
     * Returns early when the activity is finishing, because a load reply can arrive after the user
     * has left.
     */
    void inView() {

        if (isFinishing()) {
            return;
        }

        // 图片
        $.imageRequestManager().load(resource.getImage()).into(coverImageView.toImageView());

        // 公众号
        titleView.text(resource.getTitle());

        // 收藏
        updateCollect();

        AppConfig userInfo = ServiceFactory.create($).appSettings().getConfig();

        // 下载次数
        downloadCountView.text(resource.getDownloadCount() + "人下载");

        // Sets the base price text. A locked resource shows its getLessonTotal price. An unlocked
        // one shows "免费下载" in review mode and "已购买" otherwise. The block below may overwrite this
        // text.
        if (resource.isLocked()) {
            priceView.text(resource.getLessonTotal() + "资源币");
        } else if (userInfo != null && userInfo.isReview()) {
            priceView.text("免费下载");
        } else {
            priceView.text("已购买");
        }

        vipLabelView.text("下载资源");

        downloadButton.visible(View.VISIBLE);

        // Outside review mode, or when there is no config yet, the next button depends on
        // getTotal, the VIP price. If it is 0, the button offers free download with VIP and leads
        // to the VIP page. Otherwise a VIP sees the VIP price, and a non-VIP sees it as an offer
        // with a link to the VIP page; for example, a total of 5 gives "开通VIP后仅需5资源币 >".
        if (userInfo == null || !userInfo.isReview()) {
            if (resource.getTotal() == 0) {
                nextButtonView.text("开通VIP后免费下载 >");
                bindVipEvent();
            } else {

                User permission = ServiceFactory.create($).accountService().getUser();

                if (permission != null && permission.isVip()) {
                    // 已购买
                    priceView.text(resource.isLocked() ? resource.getTotal() + "资源币" : "已购买");

                    String con = "已开通VIP 享受特惠价";
                    nextButtonView.text(con);
                } else {
                    String con = "开通VIP后仅需" + resource.getTotal() + "资源币 >";
                    nextButtonView.text(con);
                    bindVipEvent();
                }
            }
        } else {
            if (userInfo.isReview()) {
                String con = "下载后即可使用资源";
                nextButtonView.text(con);
            }
        }

        // Runs on every successful load. The handlers read the resource field when tapped, so they
        // act on the latest copy.
        initEvent();

        // 加载数据
        String html = $.assetsFile("detail.html");
        html = html.replace("{CONTENT}", resource.getContent());

        webView.webResponsive();
        // The JS bridge is attached before the HTML loads, so scripts in the page can reach it
        // from the start.
        webView.webJSInterface(ServiceFactory.create($).webBridge(), JsBridge.INTERFACE_NAME);
        webView.webLoadHtml(html);
    }

    void initEvent() {

        // 下载资源
        downloadButton.click(new MQElement.MQOnClickListener() {

            @Override
            public void onClick(MQElement e) {
                ServiceFactory.create($).statService().trackEvent("203", "点击秘籍页面下载");

                AppConfig userInfo = ServiceFactory.create($).appSettings().getConfig();
                // A missing config counts as being outside review mode. Review mode skips the
                // login check and the purchase and goes straight to download.
                if (userInfo == null || !userInfo.isReview()) {

                    boolean isVip = ServiceFactory.create($).accountService().checkLogin();
                    if (!isVip) {
                        return;
                    }

                    // 判断消耗多少
                    if (resource.isLocked()) {

                        User permission = ServiceFactory.create($).accountService().getUser();
                        // A VIP is charged getTotal and anyone else getLessonTotal; with totals 5
                        // and 10, a VIP confirms 5 coins and a non-VIP 10.
                        int coin = permission.isVip() ? resource.getTotal() : resource.getLessonTotal();

                        $.confirm("首次下载需要消耗" + coin + "个资源币，确定要下载吗？", new MQAlert.MQOnClickListener() {

                            @Override
                            public void onClick() {

                                $.openLoading();
                                // On success the overlay stays open for loadData(true), which
                                // refreshes the resource and then runs download. On failure the
                                // overlay is closed here and the message shown.
                                ServiceFactory.create($).coinService().buyResource(resource.getPostId(), new ApiCallback() {

                                    @Override
                                    public void onResult(ApiResponse data) {

                                        if (data.isSuccess()) {
                                            ServiceFactory.create($).statService().trackEvent("204", "成功消耗资源币下载秘籍");
                                            loadData(true);
                                        } else {
                                            $.closeLoading();
                                            $.toast(data.getMessage());
                                        }
                                    }
                                });
                            }
                        }, null);

                        // Returns so that the download below does not run before the purchase has
                        // gone through.
                        return;
                    }

                    // 免费的
                    if (resource.countItems() == 0 && userInfo != null) {
                        userInfo.isShowAd();
                    }
                } else {
                    userInfo.isShowAd();
                }

                // 已经购买 或者 VIP 免费的
                download();
            }
        });

        headerView.visible(View.VISIBLE);

        collectView.click(new MQElement.MQOnClickListener() {

            @Override
            public void onClick(MQElement e) {

                // Refreshes the icon from the current flag before choosing add or remove, so the
                // chosen branch and the display agree.
                updateCollect();

                if (!resource.isCollected()) {
                    ServiceFactory.create($).statService().trackEvent("201", "点击秘籍页面收藏");

                    $.openLoading();
                    collectService.addFavorite(resource, new ApiCallback() {

                        @Override
                        public void onResult(ApiResponse data) {

                            // The flag changes only on success, but the icon is refreshed and the
                            // server message shown either way.
                            if (data.isSuccess()) {
                                resource.setCollected(true);
                            }

                            updateCollect();

                            $.closeLoading();
                            $.toast(data.getMessage());
                        }
                    });
                } else {
                    ServiceFactory.create($).statService().trackEvent("205", "点击秘籍页面移除收藏");

                    $.openLoading();
                    collectService.removeFavorite(resource.getPostId(), new ApiCallback() {

                        @Override
                        public void onResult(ApiResponse data) {

                            if (data.isSuccess()) {
                                resource.setCollected(false);
                            }

                            updateCollect();

                            $.closeLoading();
                            $.toast(data.getMessage());
                        }
                    });
                }

            }
        });

        shareView.click(new MQElement.MQOnClickListener() {

            @Override
            public void onClick(MQElement e) {
                ServiceFactory.create($).statService().trackEvent("202", "点击秘籍页面分享");
                ServiceFactory.create($).shareService().shareArticle(resource, new ApiCallback() {

                    @Override
                    public void onResult(ApiResponse data) {
                        $.toast(data.getMessage());
                    }
                });
            }
        });
    }

    /**
     * With isFinish set, download runs after the new data has been rendered; it is set after a
     * purchase. A failed load shows the message and closes the page.
     */
    void loadData(boolean isFinish) {
        $.openLoading();
        ServiceFactory.create($).resourceService().loadResource(getId(), new ApiCallback() {

            @Override
            public void onResult(ApiResponse data) {

                if (data.isSuccess()) {
                    $.closeLoading();

                    resource = data.getData(LockedPost.class);
                    resource.setManager($);

                    inView();

                    if (isFinish) {
                        download();
                    }
                } else {
                    $.toast(data.getMessage());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceFactory.create($).statService().trackPage("200", "进入秘籍页面");
    }

    @Override
    protected void onInit() {
        adManager = ServiceFactory.create($).adManager();
        collectService = ServiceFactory.create($).collectService();

        // 初始化导航栏
        showNavBar("PS资源详情", true);
        ServiceFactory.create($).statService().trackPage("200", "进入秘籍页面");
        adManager.onInit();
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_resource;
    }

    /**
     * Reloads on every resume, so returning from PurchaseVipActivity shows updated prices and
     * buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(false);
    }

    /**
     * Needs resource to be loaded; it sets both the icon and the label to match isCollected.
     */
    void updateCollect() {
        if (resource.isCollected()) {
            collectIcon.image(R.mipmap.icon_star_collect_full);
            collectView.text("已收藏");
        } else {
            collectView.text("收藏");
            collectIcon.image(R.mipmap.icon_star_collect);
        }
    }
}
