/*
 * Builds the personal-center tab. onInit stores the account service, wires click handlers on the
 * bound rows through init(), and then fills the profile header through updateUserInfo. That header
 * is refreshed again on every onUserVisible. App config is fetched twice per init: once to choose
 * the visibility of the sections via initShow, and once inside updateUserInfo, which branches on
 * isReview() and login state. The branches lead to the full profile, vistor or reviewVistor. Most
 * handlers record a stat event and then gate navigation on account.ensureLoggedIn().
 */
package app.lesson;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valsanor.gtedu.R;

import app.element.ElementRef;

import app.model.AppConfig;
import app.model.User;
import app.request.alt.AltServiceFactory;
import app.ui.CoinExchangeActivity;
import app.ui.CoinRechargeActivity;
import app.ui.CoinTaskActivity;
import app.ui.CollectionActivity;
import app.ui.DeleteAccountActivity;
import app.ui.LoginActivity;
import app.ui.VipActivity;
import app.ui.WatchHistoryActivity;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQCircleTransform;
import m.query.module.alert.MQAlert;

import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import com.bumptech.glide.request.RequestOptions;
import app.contract.v8.AccountService;

/**
 * 个人中心
 */


public class MyFragment extends BaseTabFragment {

    @MQBindElement(R.id.ll_order)
    ElementRef orderBox;

    @MQBindElement(R.id.rl_delete_account)
    ElementRef deleteAccountRow;

    /**
     * Its click handler is set by vistor, which opens login while logged out, and by reviewVistor,
     * where it does nothing.
     */
    @MQBindElement(R.id.rv_lesson_item)
    ElementRef lessonList;

    @MQBindElement(R.id.rl_log_out)
    ElementRef logOutRow;

    @MQBindElement(R.id.ll_center_action_box)
    ElementRef centerActionBox;
    @MQBindElement(R.id.rl_box)
    ElementRef boxRow;
    /**
     * Shows the nickname when logged in and 登录/注册账号 for visitors. updateUserInfo also uses it as
     * its null guard.
     */
    @MQBindElement(R.id.video_current_time)
    ElementRef currentTimeText;
    @MQBindElement(R.id.ll_collect)
    ElementRef collectRow;
    @MQBindElement(R.id.rl_clear_cache)
    ElementRef clearCacheRow;
    @MQBindElement(R.id.ll_vip)
    ElementRef vipBox;
    @MQBindElement(R.id.user)
    ElementRef userText;
    /**
     * Made visible only after a successful account refresh, which also sets its click to open
     * VipActivity.
     */
    @MQBindElement(R.id.matrix)
    ElementRef matrix;
    /**
     * Shows the total cache size. It is refreshed by updateUserInfo and around cache clearing.
     */
    @MQBindElement(R.id.tv_consume)
    ElementRef consumeText;
    @MQBindElement(R.id.rl_download)
    ElementRef downloadRow;
    @MQBindElement(R.id.iv_change_image)
    ElementRef changeImage;
    @MQBindElement(R.id.tv_copy_orderid)
    ElementRef copyOrderIdText;
    /**
     * Bound with an id from cn.jzvd.R rather than the app R. It holds the VIP description text.
     */
    @MQBindElement(cn.jzvd.R.id.video_quality_wrapper_area)
    ElementRef videoQualityArea;
    @MQBindElement(R.id.rv_day_task)
    ElementRef dayTaskList;

    @MQBindElement(R.id.rv_comments)
    ElementRef comments;
    @MQBindElement(R.id.ll_main)
    ElementRef mainBox;
    @MQBindElement(R.id.rl_toolbar)
    ElementRef toolbarRow;
    @MQBindElement(R.id.rl_empty)
    ElementRef emptyRow;
    @MQBindElement(R.id.rl_main)
    ElementRef mainRow;
    /**
     * Shows the coin count as "N个".
     */
    @MQBindElement(R.id.tv_quan)
    ElementRef quanText;
    @MQBindElement(R.id.ll_comment_box)
    ElementRef commentBox;
    /**
     * Shows the score as "剩余N个资源币".
     */
    @MQBindElement(R.id.tv_read_count)
    ElementRef readCountText;
    /**
     * Its image switches between two mipmaps depending on user.isVip().
     */
    @MQBindElement(R.id.layout_bottom)
    ElementRef bottomLayout;
    @MQBindElement(R.id.rl_home_list)
    ElementRef homeListRow;
    @MQBindElement(R.id.ll_clear_cache_box)
    ElementRef clearCacheBox;
    @MQBindElement(R.id.ll_delete_account_box)
    ElementRef deleteAccountBox;

    /**
     * Assigned in onInit before init() runs. Every handler and callback here reads it, so it must
     * be set before any of them can fire.
     */
    AccountService account;

    /**
     * Only installs listeners and the version label. It shows no account data, which
     * updateUserInfo fills in.
     */
    void init() {

        // Prefixes the version name with "V".
        copyOrderIdText.text("V" + $.appVersion());

        /**登录退出应用*/
        toolbarRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // The event is recorded before the login check, so taps from logged-out users are
                // counted as well.
                AltServiceFactory.create($).statService().recordEvent("22", "点击我的页面登录账号");
                // Logged in: a confirm dialog appears, and on confirm the account is logged out
                // and updateUserInfo redraws the header in its logged-out state. The cancel
                // listener is empty, so cancelling only closes the dialog. Logged out: only a
                // toast is shown.
                if (account.isLoggedIn()) {
                    $.confirm("退出后将无法使用指定功能，确定要退出吗？", new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                            //退出登录
                            account.logout();
                            //刷新数据
                            updateUserInfo();
                        }
                    }, new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });

                } else {
                    $.toast("账号已登出");
                }
            }
        });

        mainRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // Opens DeleteAccountActivity with no login check.
                DeleteAccountActivity.open($);
            }
        });

        deleteAccountBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // No page opens when ensureLoggedIn() returns false.
                if (account.ensureLoggedIn()) {
                    CoinTaskActivity.open(getHostActivity());
                }

            }
        });


        //进入Vip视频页面

        homeListRow.click(element -> {
            // Opens the VIP page with no stat event and no login gate.
            VipActivity.open($);
        });


        // This row and downloadRow record different events ("18" and "23") but open the same
        // recharge page.
        collectRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                //上报
                AltServiceFactory.create($).statService().recordEvent("18", "点击我的页面充值");

                //启动充值页面
                if (account.ensureLoggedIn()) {
                    CoinRechargeActivity.start(getHostActivity());
                }
            }
        });

        downloadRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                //上报
                AltServiceFactory.create($).statService().recordEvent("23", "点击我的页面我的金币");

                if (account.ensureLoggedIn()) {
                    CoinRechargeActivity.start(getHostActivity());
                }
            }
        });

        /**我的兑换*/
        clearCacheBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                //上报
                AltServiceFactory.create($).statService().recordEvent("17", "点击我的页面兑换");

                if (account.ensureLoggedIn()) {
                    CoinExchangeActivity.launchCoinExchange(getHostActivity());
                }
            }
        });

        /** 我的收藏*/
        commentBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                if (account.ensureLoggedIn()) {
                    CollectionActivity.launch(getHostActivity());
                }
            }
        });

        emptyRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                //上报
                AltServiceFactory.create($).statService().recordEvent("17", "点击我的页面兑换");

                if (account.ensureLoggedIn()) {
                    CoinExchangeActivity.launchCoinExchange(getHostActivity());
                }
            }
        });

        /***观看历史*/
        deleteAccountRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                //上报
                AltServiceFactory.create($).statService().recordEvent("19", "点击我的页面观看历史");

                // Watch history opens whether or not the user is logged in.
                WatchHistoryActivity.launch(getHostActivity());
            }
        });


        /**客服**/
        clearCacheRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                //上报
                AltServiceFactory.create($).statService().recordEvent("21", "点击我的页面在线客服");
                AltServiceFactory.create($).contactService().openCustomerService();
            }
        });

        // Opens the collection with no login gate, unlike commentBox.
        boxRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                CollectionActivity.launch(getHostActivity());
            }
        });

        logOutRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // Reads the cache size before the dialog, and reads it again after clearing, so
                // the label shows the size after deletion.
                consumeText.text($.util().cache().getTotalCacheSize($.getContext()));

                $.confirm("清理后缓存的图片视频将会被删除，确定要清除缓存吗？", new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {
                        $.util().cache().clearAllCache($.getContext());
                        consumeText.text($.util().cache().getTotalCacheSize($.getContext()));
                    }
                }, new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {

                    }
                });


            }
        });

        comments.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // The share result is ignored.
                AltServiceFactory.create($).shareService().showShareDialog(new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {

                    }
                });
            }
        });

        dayTaskList.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                Uri uri = Uri.parse("market://details?id=" + $.packageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getHostActivity().startActivityAnimate(intent);
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    @Override
    public void onInit(MQElement self) {
        // Must come first, because init() handlers and updateUserInfo both use account.
        account = AltServiceFactory.create($).accountService();
        // the shared layout keeps the profile hidden for the v7 page that also uses it
        self.find(R.id.sv_profile).visible(View.VISIBLE);

        init();

        // Runs before the initShow config result. Whichever config callback runs last decides
        // whether orderBox and mainBox end up shown.
        updateUserInfo();

        AltServiceFactory.create($).appSettings().fetchConfig(new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                // Defaults to true, so a failed config request gives initShow(true), which hides
                // orderBox, centerActionBox, vipBox and mainBox.
                boolean review = true;

                if (response.isSuccess()) {
                    AppConfig config = response.getData(AppConfig.class);
                    review = config.isReview();
                }

                // Both branches amount to initShow(review).
                if (review)
                    initShow(true);
                else
                    initShow(false);
            }
        });

    }

    @Override
    public int onLayout() {
        return R.layout.fragment_tab_my;
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Redraws the header on every return to the tab, so a login or logout made on another page
        // shows up.
        updateUserInfo();
    }

    /**
     * true hides orderBox, centerActionBox, vipBox and mainBox. false shows only centerActionBox
     * and vipBox, and leaves orderBox and mainBox to updateUserInfo.
     */
    void initShow(boolean isVisitor) {
        if (isVisitor) {
            orderBox.visible(View.GONE);
            centerActionBox.visible(View.GONE);
            vipBox.visible(View.GONE);
        } else {
            centerActionBox.visible(View.VISIBLE);
            vipBox.visible(View.VISIBLE);
        }

        if (isVisitor) {
            mainBox.visible(View.GONE);
        }
    }

    /**
     * 更新用户数据
     */
    public void updateUserInfo() {

        // Returns early while currentTimeText is null, so a call made before the bound fields are
        // filled does nothing.
        if (currentTimeText == null) {
            return;
        }

        // The cache label is updated at once, before the config request.
        consumeText.text($.util().cache().getTotalCacheSize($.getContext()));

        AltServiceFactory.create($).appSettings().fetchConfig(new ResponseCallback() {
            @Override
            public void onResult(Response response) {

                if (response.isSuccess()) {

                    AppConfig config = response.getData(AppConfig.class);

                    // When isReview() is true, reviewVistor is shown whatever the login state. A
                    // failed config request reaches reviewVistor too, through the outer else
                    // branch.
                    if (config.isReview()) {
                        reviewVistor();
                    } else {
                        if (account.isLoggedIn()) {
                            // The account is refreshed first, so getProfile() below reads the data
                            // this call returned.
                            account.refreshAccount(new ResponseCallback() {
                                @Override
                                public void onResult(Response response) {
                                    if (response.isSuccess()) {
                                        mainBox.visible(View.VISIBLE);
                                        orderBox.visible(View.VISIBLE);
                                        // userText is hidden here yet still given a string, so if
                                        // it is shown again later it holds that text.
                                        userText.visible(View.GONE);
                                        userText.text($.stringResId(cn.jzvd.R.string.video_loading_failed));

                                        matrix.visible(View.VISIBLE);

                                        User user = account.getProfile();

                                        // Crops the avatar to a circle before loading it into
                                        // changeImage.
                                        RequestOptions options = new RequestOptions().centerCrop().transform(new MQCircleTransform());
                                        $.imageRequestManager().load(user.getAvatar()).apply(options).into(changeImage.toImageView());

                                        currentTimeText.text(user.getNickname());
                                        // For example, coin 5 and score 12 give "5个" and
                                        // "剩余12个资源币".
                                        quanText.text(user.getCoin() + "个");
                                        readCountText.text("剩余" + user.getScore() + "个资源币");

                                        // VIP users get launch_desp and vip_kt_description.
                                        // Everyone else gets icon_player_light and
                                        // gt_vip_description.
                                        if (user.isVip()) {
                                            bottomLayout.image(R.mipmap.launch_desp);
                                            videoQualityArea.text($.stringResId(R.string.vip_kt_description));
                                        } else {
                                            bottomLayout.image(R.mipmap.icon_player_light);
                                            videoQualityArea.text($.stringResId(R.string.gt_vip_description));
                                        }

                                        // Installed on each successful refresh, so the VIP entry
                                        // is reachable only from the full profile.
                                        matrix.click(new MQElement.MQOnClickListener() {
                                            @Override
                                            public void onClick(MQElement self) {
                                                VipActivity.open($);
                                            }
                                        });

                                    } else if (response.isError()) {
                                        $.alert(response.getMessage());
                                    } else {
                                        vistor();
                                    }
                                }
                            });
                        } else {
                            // When logged out, no account request is made and the visitor header
                            // is shown straight away.
                            vistor();
                        }
                    }
                } else {
                    reviewVistor();
                }
            }
        });
    }

    /**
     * Resets the header to the logged-out state: the profile sections are hidden, the counts are
     * zero, the default avatar is shown and the login prompt appears.
     */
    void vistor() {
        mainBox.visible(View.GONE);
        orderBox.visible(View.GONE);
        userText.visible(View.VISIBLE);
        matrix.visible(View.GONE);
        quanText.text("0个");
        readCountText.text("剩余0个资源币");

        changeImage.image(R.mipmap.avatar_default);
        currentTimeText.text("登录/注册账号");
        userText.text($.stringResId(R.string.my_binddesp));


        lessonList.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // Login state is checked at tap time, so the tap does nothing once the user has
                // logged in.
                if (!account.isLoggedIn()) {
                    LoginActivity.launch(getHostActivity());
                }
            }
        });
    }

    /**
     * Like vistor, this shows userText and hides matrix, so review mode offers no VIP purchase.
     */
    void reviewVistor() {
        mainBox.visible(View.GONE);
        orderBox.visible(View.GONE);
        userText.visible(View.VISIBLE);
        matrix.visible(View.GONE);
        quanText.text("0个");
        readCountText.text("剩余0个资源币");

        // Differs from vistor in its logo image, its 个人中心 title and the my_welcome text.
        changeImage.image(R.mipmap.logo_kefu);

        currentTimeText.text("个人中心");
        userText.text($.stringResId(R.string.my_welcome));

        // The empty handler means this row offers no way to log in.
        lessonList.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
            }
        });
    }
}
