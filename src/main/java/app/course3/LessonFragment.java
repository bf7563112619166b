/*
 * Builds the account page that shows profile, coin and score counters, VIP state and a set of
 * action rows. onInit creates the account service, wires every row once through init, draws the
 * header through updateUserInfo, and asks appSettings for the config so initShow can hide or show
 * the action boxes. updateUserInfo picks one of three header states in this order: reviewVistor
 * when the config call fails or reports review mode, vistor when no one is logged in, and
 * otherwise the profile loaded by userSession. onUserVisible reruns updateUserInfo, so each return
 * to the page redraws the header from current login state.
 */
package app.course3;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.valsanor.gtedu.R;

import app.activity.CoinExchangeActivity;
import app.activity.CoinRechargeActivity;
import app.activity.CoinTaskActivity;
import app.activity.CollectionActivity;
import app.activity.DeleteAccountActivity;
import app.activity.LoginHelper;
import app.activity.PlayHistoryActivity;
import app.activity.PurchaseVipActivity;
import app.base.ServiceFactory;

import app.element.ViewElement;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQCircleTransform;
import m.query.module.alert.MQAlert;

import app.response.v7.ApiResponse;

import app.callback.v7.ApiCallback;

import app.contract.v7.LoginPresenter;

import app.model.User;
import app.model.AppConfig;

/**
 * Account page. The layout depends on two async checks in order: the review check from
 * appSettings first, then login state and the loaded profile.
 */
public class LessonFragment extends BaseLazyFragment {

    @MQBindElement(R.id.iv_back)
    ViewElement avatarImage;
    @MQBindElement(R.id.tv_copy_orderid)
    ViewElement versionText;
    @MQBindElement(R.id.tv_price)
    ViewElement scoreText;

    @MQBindElement(R.id.tv_pay_alipay)
    ViewElement coinText;

    @MQBindElement(com.awen.photo.R.id.useLogo)
    ViewElement vipDescriptionText;

    @MQBindElement(R.id.matrix)
    ViewElement vipPurchaseRow;

    @MQBindElement(R.id.rl_list)
    ViewElement clearCacheRow;

    @MQBindElement(R.id.tv_consume)
    ViewElement cacheSizeText;

    @MQBindElement(R.id.tv_name)
    ViewElement nicknameText;

    @MQBindElement(R.id.tv_hint)
    ViewElement hintText;

    @MQBindElement(R.id.rv_day_task)
    ViewElement headerView;

    @MQBindElement(R.id.rl_ad_container_box)
    ViewElement collectionRow;

    @MQBindElement(R.id.rl_empty)
    ViewElement purchaseVipRow;

    @MQBindElement(R.id.ll_center_action_box)
    ViewElement centerActionBox;

    @MQBindElement(R.id.rl_clear_cache)
    ViewElement historyRow;

    @MQBindElement(R.id.rl_download)
    ViewElement exchangeRow;

    @MQBindElement(R.id.ll_collect)
    ViewElement rechargeRow;

    @MQBindElement(R.id.ll_content_box)
    ViewElement taskBox;

    @MQBindElement(R.id.ll_clear_cache_box)
    ViewElement exchangeBox;

    @MQBindElement(R.id.ll_comment_box)
    ViewElement collectionBox;

    @MQBindElement(R.id.rl_buy)
    ViewElement customerServiceRow;
    @MQBindElement(R.id.rl_store_review)
    ViewElement logoutRow;
    @MQBindElement(R.id.rl_log_out)
    ViewElement deleteAccountRow;
    @MQBindElement(R.id.rl_delete_account)
    ViewElement myGoldRow;
    @MQBindElement(R.id.ll_vip)
    ViewElement vipLayout;
    @MQBindElement(R.id.ll_logout_box)
    ViewElement logoutBox;
    @MQBindElement(R.id.ll_order)
    ViewElement orderLayout;

    @MQBindElement(R.id.rv_change_vip)
    ViewElement rateAppRow;
    @MQBindElement(R.id.rv_change_download_score)
    ViewElement shareAppRow;
    @MQBindElement(R.id.tv_vip_badge)
    ViewElement vipBadge;

    /**
     * Account service set in onInit; login checks, profile loads and logout all go through it, so
     * no click handler or callback may run before onInit.
     */
    LoginPresenter userSession;

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Redraws the header each time the page becomes visible, so a login or logout made since
        // the last view shows up here.
        updateUserInfo();
    }

    @Override
    public void onInit(MQElement self) {
        // Must come before init and updateUserInfo, whose handlers and callbacks read userSession.
        userSession = ServiceFactory.create($).accountService();
        // the shared layout keeps the profile hidden for the v8 page that also uses it
        self.find(R.id.sv_profile).visible(View.VISIBLE);
        init();
        updateUserInfo();

        // A failed response or an empty AppConfig counts as review mode and passes true to
        // initShow, which hides the action rows. updateUserInfo applies the same test.
        ServiceFactory.create($).appSettings().fetchConfig(new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                initShow(!response.isSuccess() || response.get(AppConfig.class).isReview());
            }
        });
        // Pushes the header below the status bar; for example, a status height of 24 gives a top
        // margin of 34.
        headerView.marginTop($.statusHeight() + 10);
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_lesson_outline;
    }

    /**
     * Logged-out header: hides the logout and order boxes and the VIP purchase row, shows the
     * hint, sets both counters to zero and makes the header open login.
     */
    void vistor() {
        logoutBox.visible(View.GONE);
        orderLayout.visible(View.GONE);
        hintText.visible(View.VISIBLE);
        vipPurchaseRow.visible(View.GONE);
        coinText.text("0个");
        scoreText.text(("剩余0个资源币"));
        avatarImage.image(R.mipmap.avatar_default);
        nicknameText.text("登录/注册账号");
        hintText.text($.stringResId(R.string.mobdemo_authorize_dialog_content));

        headerView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // Rechecks login at tap time, so a tap made after logging in, but before the
                // header is redrawn, does not open login again.
                if (userSession.isLoggedIn()) return;
                LoginHelper.open(getHostActivity());
            }
        });
    }

    /**
     * Same zeroed layout as vistor but with a different icon, title and hint, and a header tap
     * that does nothing, so review mode offers no way to log in.
     */
    void reviewVistor() {
        logoutBox.visible(View.GONE);
        orderLayout.visible(View.GONE);
        hintText.visible(View.VISIBLE);
        vipPurchaseRow.visible(View.GONE);
        coinText.text("0个");
        scoreText.text(("剩余0个资源币"));
        avatarImage.image(R.mipmap.nav_icon_back_dark);
        nicknameText.text("个人中心");
        hintText.text($.stringResId(R.string.mobdemo_authorize_dialog_title));

        headerView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
            }
        });
    }

    public void updateUserInfo() {
        // Returns early while bound elements are still unset, because every later step writes to
        // them.
        if (nicknameText == null) return;
        // The cache size is refreshed on each call before any network work, so it shows even when
        // the config call fails.
        cacheSizeText.text($.util().cache().
                getTotalCacheSize($.getContext()));
        ServiceFactory.create($).appSettings().fetchConfig(new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // Review mode wins over login state: a logged-in user still gets reviewVistor when
                // the config fails or says review.
                if (!response.isSuccess() || response.get(AppConfig.class).isReview()) {
                    reviewVistor();
                    return;
                }
                if (!userSession.isLoggedIn()) {
                    vistor();
                    return;
                }

                // The profile is fetched again on every call. Success fills the header; isError
                // shows the server message and leaves the header as it was; any other failure
                // falls back to vistor.
                userSession.loadUserInfo(new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        if (response.isSuccess()) {
                            // logoutBox and orderLayout are made visible only here, after a
                            // successful profile load.
                            logoutBox.visible(View.VISIBLE);
                            orderLayout.visible(View.VISIBLE);
                            hintText.visible(View.GONE);
                            hintText.text($.stringResId(2131624217));

                            vipPurchaseRow.visible(View.VISIBLE);

                            User permission = userSession.getUser();
                            RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new MQCircleTransform());
                            // The circle transform crops the avatar round before it goes into
                            // avatarImage.
                            $.imageRequestManager().load(permission.getAvatar()).apply(requestOptions).into(avatarImage.toImageView());

                            nicknameText.text(permission.getNickname());
                            // Counters are the raw numbers with fixed suffixes; for example, coin
                            // 5 shows "5个" and score 12 shows "剩余12个资源币".
                            coinText.text(permission.getCoin() + "个");
                            scoreText.text(("剩余" + permission.getScore() + "个资源币"));

                            // The VIP flag picks both the badge image and the description text.
                            if (permission.isVip()) {
                                vipBadge.image(R.mipmap.launch_bg);
                                vipDescriptionText.text($.stringResId(R.string.user_description));
                            } else {
                                vipBadge.image(R.mipmap.icon_pause_light);
                                vipDescriptionText.text($.stringResId(cn.jzvd.R.string.video_loading_failed));
                            }
                            // The purchase row click is set only on this path, so it exists once a
                            // profile has loaded.
                            vipPurchaseRow.click(new MQElement.MQOnClickListener() {
                                @Override
                                public void onClick(MQElement self) {
                                    PurchaseVipActivity.open($);
                                }
                            });
                        } else if (response.isError()) {
                            $.alert(response.getMessage());
                        } else {
                            vistor();
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires every click handler once. Handlers that call checkLogin stop when it returns false.
     * History, customer service, collectionRow, cache and store rows need no login.
     */
    void init() {
        // purchaseVipRow opens the VIP purchase screen without any login check.
        purchaseVipRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                PurchaseVipActivity.open($);
            }
        });
        // Prefixes the app version with "V"; for example, 1.2.0 becomes "V1.2.0".
        versionText.text("V" + $.appVersion());
        logoutRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // The event is tracked before the login test, so taps made while logged out are
                // counted too.
                ServiceFactory.create($).statService().trackEvent("22", "点击我的页面接错账号绑定");
                if (userSession.isLoggedIn()) {
                    // On confirm, logout is followed by updateUserInfo, which redraws the header
                    // as vistor, or as reviewVistor in review mode. Cancel does nothing.
                    $.confirm("退出后将无法使用指定功能，确定要退出吗？", new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                            userSession.logout();
                            updateUserInfo();
                        }
                    }, new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                } else {
                    // When no one is logged in, only a toast is shown and no logout runs.
                    $.toast("账号已登出");
                }
            }
        });
        deleteAccountRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // Opens account deletion with no login check here.
                DeleteAccountActivity.open($);
            }
        });
        taskBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                if (!userSession.checkLogin()) return;
                CoinTaskActivity.launch(getHostActivity());
            }
        });

        rechargeRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                ServiceFactory.create($).statService().trackEvent("18", "点击我的页面充值");
                if (!userSession.checkLogin()) return;
                CoinRechargeActivity.launch(getHostActivity());
            }
        });
        // Opens the same recharge screen as rechargeRow but tracks its own event id.
        myGoldRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                ServiceFactory.create($).statService().trackEvent("23", "点击我的页面我的金币");

                if (!userSession.checkLogin()) return;
                CoinRechargeActivity.launch(getHostActivity());
            }
        });
        exchangeBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // Same event id and label as exchangeRow. Both go to the exchange screen.
                ServiceFactory.create($).statService().trackEvent("17", "点击我的页面兑换");
                if (!userSession.checkLogin()) return;
                CoinExchangeActivity.launchIfAllowed(getHostActivity());
            }
        });

        // collectionBox requires login, while collectionRow further down opens the same screen
        // without checking.
        collectionBox.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                if (!userSession.checkLogin()) return;
                CollectionActivity.openCollection(getHostActivity());
            }
        });

        exchangeRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                ServiceFactory.create($).statService().trackEvent("17", "点击我的页面兑换");
                if (!userSession.checkLogin()) return;
                CoinExchangeActivity.launchIfAllowed(getHostActivity());
            }
        });

        historyRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                ServiceFactory.create($).statService().trackEvent("19", "点击我的页面观看历史");
                PlayHistoryActivity.openPlayHistory(getHostActivity());
            }
        });

        customerServiceRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                ServiceFactory.create($).statService().trackEvent("21", "点击我的页面在线客服");
                // Tracks the event, then hands off to the contact service; no login is needed.
                ServiceFactory.create($).contactService().openServiceChat();
            }
        });

        collectionRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                CollectionActivity.openCollection(getHostActivity());
            }
        });

        clearCacheRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // Shows the current size before asking, so the dialog matches the label.
                cacheSizeText.text($.util().cache().getTotalCacheSize($.getContext()));

                $.confirm("清理后缓存的图片视频将会被删除，确定要清除缓存吗？", new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {
                        // Clears, then reads the size again, so the label shows what remains after
                        // clearing.
                        $.util().cache().clearAllCache($.getContext());
                        cacheSizeText.text($.util().cache().getTotalCacheSize($.getContext()));
                    }
                }, new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
            }
        });

        shareAppRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                // The share result is ignored; the empty callback only satisfies the call.
                ServiceFactory.create($).shareService().shareApp(new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                    }
                });
            }
        });
        rateAppRow.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement self) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + $.packageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getHostActivity().startActivityAnimate(intent);
            }
        });
    }

    /**
     * Review mode hides four boxes. Otherwise only vipLayout and centerActionBox are shown;
     * orderLayout and logoutBox are left for updateUserInfo to show after a successful profile
     * load.
     */
    void initShow(boolean reviewMode) {
        if (reviewMode) {
            centerActionBox.visible(View.GONE);
            vipLayout.visible(View.GONE);
            orderLayout.visible(View.GONE);
            logoutBox.visible(View.GONE);
        } else {
            vipLayout.visible(View.VISIBLE);
            centerActionBox.visible(View.VISIBLE);
        }
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }
}
