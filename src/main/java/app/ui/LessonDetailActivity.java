/*
 * Shows one downloadable resource identified by the "KEY_ID" extra: its image, title, download
 * count, price text and HTML content, plus buttons to download, collect and share. onResume calls
 * loadData every time the page becomes visible. inView then redraws everything and rebinds all
 * click listeners against the freshly loaded LockedPost, so resourceDetail is null until the first
 * load returns. Downloading a locked resource first spends coins through the coin service, then
 * reloads with autoDownload so that the unlocked data supplies the address. A review flag in
 * AppConfig switches the page to free-download wording and skips the login and payment steps.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.valsanor.gtedu.R;

import app.callback.v8.ResponseCallback;
import app.config.Config;
import app.element.ElementRef;
import app.model.AppConfig;
import app.model.LockedPost;
import app.model.User;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.AdManager;
import app.contract.v8.CollectService;
import app.share.QqShareHelper;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.module.alert.MQAlert;

public class LessonDetailActivity extends BaseRatingActivity {


    public static void start(BaseActivity activity, String id) {
        Intent i = new Intent(activity, LessonDetailActivity.class);
        i.putExtra("KEY_ID", id);
        activity.startActivityAnimate(i);
    }

    @MQBindElement(com.valsanor.psedu.R.id.xrefreshview_footer_content)
    ElementRef webView;

    @MQBindElement(R.id.iv_image)
    ElementRef coverImage;

    @MQBindElement(R.id.iv_vip)
    ElementRef vipIcon;

    @MQBindElement(R.id.tv_lesson_detail_title)
    ElementRef downloadCountView;

    @MQBindElement(R.id.tv_forget_password)
    ElementRef permissionText;

    @MQBindElement(R.id.tv_old_price)
    ElementRef vipHintText;

    @MQBindElement(R.id.tv_lesson_detail_count)
    ElementRef countTextView;

    @MQBindElement(m.query.R.id.ucrop_photobox)
    ElementRef titleView;

    //收藏
    @MQBindElement(R.id.tv_finish)
    ElementRef collectButton;

    @MQBindElement(R.id.ll_vip_tequan)
    ElementRef vipButton;

    @MQBindElement(R.id.rl_my_resource)
    ElementRef downloadButton;

    AdManager downloadService;

    CollectService collectService;

    LockedPost resourceDetail;

    @MQBindElement(R.id.ll_home)
    ElementRef homeView;


    /**
     * Bound only from inView's non-review branches; a tap by a user who is not logged in does
     * nothing.
     */
    void bindVipEvent() {
        vipHintText.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                if (AltServiceFactory.create($).accountService().isLoggedIn()) {
                    //充值界面
                    CoinExchangeActivity.launchCoinExchange(LessonDetailActivity.this);
                }
            }
        });
    }

    /**
     * Requires resourceDetail to be loaded; the address comes from getSummary and is copied and
     * reported for this id before the share prompt appears.
     */
    public void download() {
        String downloadUrl = resourceDetail.getSummary();
        $.clipboardText(downloadUrl);

        AltServiceFactory.create($).articleService().report(getId());

        $.confirm("提示：", "下载地址已经复制，您现在要发送到QQ吗？", "发送到QQ", "一会儿再说", new MQAlert.MQOnClickListener() {

                    @Override
                    public void onClick() {
                        // A false return from shareToQq shows a toast asking the user to check
                        // that QQ is installed.
                        if (!QqShareHelper.shareToQq($.getContext(), downloadUrl)) {
                            $.toast("发送失败，请确认是否安装QQ应用。");
                        }

                    }
                }, new MQAlert.MQOnClickListener() {

                    // The second button only closes the dialog.
                    @Override
                    public void onClick() {
                    }
                }
        );
    }

    public String getId() {
        return getIntent().getStringExtra("KEY_ID");
    }

    /**
     * Stops a load response that arrives after the page has started finishing from touching its
     * views.
     */
    void inView() {
        if (this.isFinishing()) {
            return;
        }
        vipIcon.loadImageFadeIn(resourceDetail.getImage());

        titleView.text(resourceDetail.getTitle());

        updateCollect();

        AppConfig appConfig = AltServiceFactory.create($).appSettings().getConfig();
        downloadCountView.text(resourceDetail.getDownloadCount() + "人下载");

        // A locked resource shows its getLessonTotal price, for example 30 gives "30资源币"; an
        // unlocked one shows "免费下载" in review mode and "已购买" otherwise.
        if (resourceDetail.isLocked()) {
            permissionText.text(resourceDetail.getLessonTotal() + "资源币");
        } else {
            if (appConfig != null && appConfig.isReview()) {
                permissionText.text("免费下载");
            } else {
                permissionText.text("已购买");
            }
        }
        countTextView.text("下载资源");

        downloadButton.visible(View.VISIBLE);

        if (appConfig != null && appConfig.isReview()) {
            vipHintText.text("下载后即可使用资源");
        } else {
            // A total of 0 is the VIP-free case; otherwise VIP users get total as their price, and
            // others see it as an offer, for example total 10 gives "开通VIP后仅需10资源币 >".
            if (resourceDetail.getTotal() == 0) {
                vipHintText.text("开通VIP后免费下载 >");
                bindVipEvent();
            } else {

                User user = AltServiceFactory.create($).accountService().getProfile();
                if (user != null && user.isVip()) {

                    // For VIP users this overrides the text set above, so a locked resource shows
                    // getTotal instead of getLessonTotal.
                    permissionText.text(resourceDetail.isLocked() ? resourceDetail.getTotal() + "资源币" : "已购买");
                    vipHintText.text("已开通VIP 享受特惠价");
                } else {
                    vipHintText.text("开通VIP后仅需" + resourceDetail.getTotal() + "资源币 >");
                    bindVipEvent();
                }

            }
        }

        // Runs on every load, so the handlers always close over the current resourceDetail.
        initEvent();

        // String.replace substitutes the resource content for every "{CONTENT}" placeholder in the
        // detail.html asset.
        String content = $.assetsFile("detail.html").replace("{CONTENT}", resourceDetail.getContent());

        webView.webResponsive();
        // Exposes webBridge to the page's script under Config.bridgeName before the HTML is
        // loaded.
        webView.webJSInterface(AltServiceFactory.create($).webBridge(), Config.bridgeName);
        webView.webLoadHtml(content);
    }

    void initEvent() {
        downloadButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {

                AltServiceFactory.create($).statService().recordEvent("203", "点击秘籍页面下载");

                AppConfig appConfig = AltServiceFactory.create($).appSettings().getConfig();
                // A null config is handled like non-review mode, so login is required and locked
                // resources are charged.
                if (appConfig == null || !appConfig.isReview()) {
                    if (!AltServiceFactory.create($).accountService().ensureLoggedIn()) {
                        return;
                    }
                    if (resourceDetail.isLocked()) {
                        User user = AltServiceFactory.create($).accountService().getProfile();
                        // VIP users pay getTotal and others pay getLessonTotal, matching the
                        // prices inView shows; for example, with total 10 and lesson total 30, a
                        // VIP user is asked for 10.
                        int coin = user.isVip() ? resourceDetail.getTotal() : resourceDetail.getLessonTotal();
                        $.confirm("首次下载需要消耗" + coin + "个资源币，确定要下载吗？",
                                new MQAlert.MQOnClickListener() {
                                    @Override
                                    public void onClick() {
                                        $.openLoading();
                                        // On success, loadData(true) reopens the overlay and, once
                                        // the unlocked detail arrives, calls download; on failure
                                        // the overlay closes here and the message is shown.
                                        AltServiceFactory.create($).coinService().removeItem(resourceDetail.getPostId(), new ResponseCallback() {
                                            @Override
                                            public void onResult(Response response) {
                                                if (response.isSuccess()) {
                                                    AltServiceFactory.create($).statService().recordEvent("204", "成功消耗资源币下载秘籍");
                                                    loadData(true);
                                                } else {
                                                    $.closeLoading();
                                                    $.toast(response.getMessage());
                                                }
                                            }
                                        });
                                    }
                                }, null);
                        // Returning here means a locked resource downloads only through the reload
                        // that follows a successful purchase.
                        return;
                    } else {
                        if (resourceDetail.countItems() == 0 && appConfig != null) {
                            appConfig.isShowAd();
                        }
                    }
                } else {
                    appConfig.isShowAd();
                }
                // Reached for unlocked resources and in review mode; locked ones returned above.
                download();
            }
        });


        homeView.visible(View.VISIBLE);
        collectButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                // Refreshes the labels first; the collected flag changes only after the server
                // confirms, and the labels are refreshed again whatever the outcome.
                updateCollect();

                if (!resourceDetail.isCollected()) {
                    AltServiceFactory.create($).statService().recordEvent("201", "点击秘籍页面收藏");
                    $.openLoading();
                    collectService.collect(resourceDetail, new ResponseCallback() {
                        @Override
                        public void onResult(Response response) {
                            if (response.isSuccess()) {
                                resourceDetail.setCollected(true);
                            }
                            updateCollect();
                            $.closeLoading();
                            $.toast(response.getMessage());
                        }
                    });
                } else {
                    AltServiceFactory.create($).statService().recordEvent("205", "点击秘籍页面移除收藏");
                    $.openLoading();
                    collectService.uncollect(resourceDetail.getPostId(), new ResponseCallback() {
                        @Override
                        public void onResult(Response response) {
                            if (response.isSuccess()) {
                                resourceDetail.setCollected(false);
                            }
                            updateCollect();
                            $.closeLoading();
                            $.toast(response.getMessage());
                        }
                    });
                }
            }
        });

        // vipButton starts the share flow for the current resource.
        vipButton.click(new MQElement.MQOnClickListener() {

            @Override
            public void onClick(MQElement view) {
                AltServiceFactory.create($).statService().recordEvent("202", "点击秘籍页面分享");

                AltServiceFactory.create($).shareService().shareArticle(resourceDetail, new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        $.toast(response.getMessage());
                    }
                });
            }
        });

    }

    /**
     * autoDownload is true only after a successful coin purchase; onResume passes false.
     */
    void loadData(boolean autoDownload) {
        $.openLoading();
        AltServiceFactory.create($).resourceService().loadResource(getId(), new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {

                    $.closeLoading();

                    // Replaces the previous detail; a failed load shows the message and finishes
                    // the page instead.
                    resourceDetail = response.getData(LockedPost.class);
                    resourceDetail.attach($);

                    inView();
                    if (autoDownload) {
                        download();
                    }
                } else {
                    $.toast(response.getMessage());
                    LessonDetailActivity.this.finish();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AltServiceFactory.create($).statService().recordPageEnd("200", "进入秘籍页面");
    }

    @Override
    protected void onInit() {

        // Unlike the resource itself, the ad manager is loaded only once, here in onInit.
        downloadService = AltServiceFactory.create($).adManager();
        collectService = AltServiceFactory.create($).collectService();
        showNavBar($.stringResId(com.valsanor.gtedu.R.string.save_big_image), true);
        AltServiceFactory.create($).statService().recordPage("200", "进入秘籍页面");

        downloadService.load();
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_service_customer;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads whenever the page returns to the foreground, for example from the coin exchange
        // page, so the lock state and prices reflect purchases made elsewhere.
        loadData(false);

    }

    /**
     * Requires resourceDetail to be loaded; it sets both the icon and the label from the collected
     * flag.
     */
    void updateCollect() {
        if (resourceDetail.isCollected()) {
            coverImage.image(R.mipmap.icon_vip_tequan_noad);
            collectButton.text("已收藏");
        } else {
            collectButton.text("收藏");
            coverImage.image(R.mipmap.icon_vip_tequan_lesson);
        }
    }

}
