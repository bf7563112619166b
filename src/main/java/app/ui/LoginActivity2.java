/*
 * Runs a login screen with two routes. One is a password login through the account service. The
 * other is a Wechat login that first authorizes with the platform and then passes the returned
 * profile to platformLogin. Each request opens a loading indicator that every callback branch
 * closes; success finishes the activity and failure shows the server message as a toast. The
 * register entries, in the nav bar and as a link, finish this screen before opening registration,
 * and the two policy links open the agreement pages.
 */
package app.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.mob.MobSDK;

import java.util.Arrays;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.model.ShareInfo;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.AccountService;
import app.contract.v8.LoginService;

/**
 * Login screen. Both the account login and the platform authorization run only while agreeCheckBox
 * is checked; otherwise agreeHint is shown and the action stops.
 */
public class LoginActivity2 extends BaseRatingActivity {
    @MQBindElement(R.id.home)
    ElementRef agreeHint;
    @MQBindElement(com.valsanor.gtedu.R.id.rv_change_vip)
    ElementRef otherLoginBox;
    @MQBindElement(com.valsanor.gtedu.R.id.btn_order)
    ElementRef wechatLoginButton;
    @MQBindElement(com.valsanor.gtedu.R.id.ll_main_box)
    ElementRef mainBox;
    @MQBindElement(R.id.buttonPanel)
    ElementRef registerLink;
    @MQBindElement(R.id.expanded_menu)
    ElementRef accountInput;
    @MQBindElement(com.valsanor.gtedu.R.id.et_user_nickname)
    ElementRef passwordInput;
    @MQBindElement(com.valsanor.gtedu.R.id.btn_no_agree)
    ElementRef loginButton;
    @MQBindElement(com.awen.photo.R.id.centerCrop)
    ElementRef agreeCheckBox;
    @MQBindElement(com.valsanor.gtedu.R.id.tl_main)
    ElementRef agreeLabel;
    @MQBindElement(com.valsanor.gtedu.R.id.rv_my_lesson_play_history)
    ElementRef userAgreementLink;
    @MQBindElement(com.valsanor.gtedu.R.id.wl_tags)
    ElementRef privacyPolicyLink;

    /**
     * Created in onInit and used only by the password login; auth fetches its own account service.
     */
    AccountService accountService;

    @Override
    protected void onInit() {
        // Reports the policy grant to MobSDK as agreeCheckBox stands (unchecked on opening) before
        // any other step of this screen runs, then again each time the box is toggled.
        MobSDK.submitPolicyGrantResult(agreeCheckBox.toView(CheckBox.class).isChecked(), null);

        showNavBar("", true);
        // ADJUST_NOTHING keeps the window from resizing or panning when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        getNavBar().setRightText("注册");
        getNavBar().setRightTextClickListener(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                finish();
                // The login screen is finished before registration opens, so it is not kept on the
                // back stack beneath it.
                RegisterActivity.open($);
            }
        });

        // The alternative login box is made visible unconditionally on opening.
        otherLoginBox.visible(View.VISIBLE);

        // agreeHint starts hidden; it is shown only when an action is tried with agreeCheckBox
        // unchecked.
        agreeHint.visible(View.GONE);

        accountService = AltServiceFactory.create($).accountService();

        loginButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                if (!agreeCheckBox.toView(CheckBox.class).isChecked()) {
                    agreeHint.visible(View.VISIBLE);
                    return;
                }

                // The fields are sent as typed, with no empty check here.
                String account = accountInput.text();
                String password = passwordInput.text();

                // The keyboard is hidden before the loading indicator opens.
                $.inputHide(mainBox);
                openLoading();

                accountService.loginByPassword(account, password, new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        // Loading is closed first on both outcomes, so a failure leaves the screen
                        // usable for another try.
                        closeLoading();
                        if (response.isSuccess()) {
                            finish();
                        } else {
                            $.toast(response.getMessage());
                        }
                    }
                });
            }
        });

        registerLink.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                finish();
                RegisterActivity.open($);
            }
        });

        wechatLoginButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                if (!agreeCheckBox.toView(CheckBox.class).isChecked()) {
                    agreeHint.visible(View.VISIBLE);
                    return;
                }

                auth("Wechat");
            }
        });

        // Both policy links work regardless of the agreement box.
        userAgreementLink.click(element -> AltServiceFactory.create($).appSettings().showUserPrivacy());
        privacyPolicyLink.click(element -> AltServiceFactory.create($).appSettings().showAppPrivacy());

        agreeLabel.click(element -> {
            agreeHint.visible(View.GONE);
            // Clicking agreeLabel hides the hint and forwards a click to agreeCheckBox.
            agreeCheckBox.click();
        });

        agreeCheckBox.click(element -> {
            agreeHint.visible(View.GONE);
            MobSDK.submitPolicyGrantResult(agreeCheckBox.toView(CheckBox.class).isChecked(), null);
        });
    }

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_main;
    }


    /**
     * Authorizes with the named platform and maps the result code: 1 continues to platformLogin, 0
     * reports a cancel, any other code reports an error; loading is closed on each of these paths.
     */
    void auth(String platformName) {
        openLoading();
        AltServiceFactory.create($).platformLoginService().authorize(platformName, new LoginService.LoginCallback() {
            @Override
            public void onResult(int code, ShareInfo info) {
                if (code == 1) {
                    // For QQ the profile URL is rewritten before use, and only when it is not
                    // blank.
                    if (platformName.equals("QQ")) {
                        String url = info.getUrl();
                        if ($.util().str().isNotBlank(url)) {
                            // Replace the last path segment of the URL with "240"
                            String[] parts = info.getUrl().split("/");
                            String[] newParts = new String[parts.length - 1];
                            int index = 0;
                            for (String item : parts) {
                                newParts[index++] = item;
                                if (index == newParts.length) {
                                    break;
                                }
                            }
                            info.setUrl($.util().str().join(Arrays.asList(newParts), "/") + "/240");
                        }
                    }
                    // Title, image and url from ShareInfo are passed on as returned, except for a
                    // QQ url rewritten above.
                    AltServiceFactory.create($).accountService().platformLogin(platformName, info.getTitle(), info.getImage(), info.getUrl(), new ResponseCallback() {
                        @Override
                        public void onResult(Response response) {
                            // The loading opened at the start of auth stays up until this platform
                            // login answers.
                            closeLoading();
                            if (response.isSuccess()) {
                                finish();
                            } else {
                                $.toast(response.getMessage());
                            }
                        }
                    });
                } else if (code == 0) {
                    // A cancel or error code skips platformLogin and only shows a toast.
                    closeLoading();
                    $.toast("取消授权");
                } else {
                    closeLoading();
                    $.toast("授权错误");
                }
            }
        });
    }
}
