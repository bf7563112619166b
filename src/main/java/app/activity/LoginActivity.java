/*
 * Runs the login screen: a username and password login, a WeChat login through a platform login
 * service, links to registration and to the two privacy texts, and a consent checkbox that gates
 * both login paths. Each login opens a loading indicator, sends its request through a service from
 * ServiceFactory, and closes the indicator in the callback. On success it finishes the screen; on
 * failure it toasts the server message. Toggling consent clears the missing-agreement hint and
 * reports the new state to MobSDK.
 */
package app.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.mob.MobSDK;

import java.util.Arrays;

import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.model.ThirdAuthResult;
import app.contract.v7.AuthRepository;
import app.contract.v7.LoginPresenter;
import app.element.ViewElement;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class LoginActivity extends RatingActivity {

    /**
     * Account service used by the password login; it is assigned in onInit, so it is null before
     * then.
     */
    LoginPresenter loginPresenter;

    @MQBindElement(com.valsanor.gtedu.R.id.ll_main_bg) ViewElement mainBgView;
    @MQBindElement(com.valsanor.gtedu.R.id.et_username) ViewElement usernameField;
    @MQBindElement(com.valsanor.gtedu.R.id.et_password) ViewElement passwordField;
    @MQBindElement(com.valsanor.gtedu.R.id.btn_login) ViewElement loginButton;
    @MQBindElement(com.valsanor.gtedu.R.id.btn_regist) ViewElement registButton;
    @MQBindElement(com.valsanor.gtedu.R.id.cb_agree) ViewElement agreeCheckBox;
    @MQBindElement(R.id.group_divider) ViewElement agreeHint;
    @MQBindElement(com.valsanor.gtedu.R.id.rule) ViewElement ruleView;
    @MQBindElement(com.valsanor.gtedu.R.id.btn_login_wechat) ViewElement wechatLoginButton;

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_login_v1;
    }

    @Override
    protected void onInit() {
        // Privacy-policy consent is reported to MobSDK as the agreement box stands: unchecked when
        // the screen opens, then again each time the box is toggled.
        MobSDK.submitPolicyGrantResult(agreeCheckBox.toView(CheckBox.class).isChecked(), null);
        showNavBar("", true);
        // With SOFT_INPUT_ADJUST_NOTHING the window is neither resized nor panned when the
        // keyboard opens, so the layout stays put while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getNavBar().setRightText("注册");
        getNavBar().setRightTextClickListener(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {
                // Finishing before opening registration keeps the login screen off the back stack,
                // so Back from registration does not return here; registButton does the same.
                finish();
                RegisterActivity.open($);
            }
        });
        // The rules text starts visible, and the missing-consent hint stays hidden until a login
        // is tried without agreement.
        ruleView.visible(View.VISIBLE);
        agreeHint.visible(View.GONE);
        loginPresenter = ServiceFactory.create($).accountService();
        loginButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {
                // Without consent no request is sent; the hint is shown and the click ends here.
                if (!agreeCheckBox.toView(CheckBox.class).isChecked()) {
                    agreeHint.visible(View.VISIBLE);
                    return;
                }
                String username = usernameField.text();
                String password = passwordField.text();
                // The field values are read before the keyboard is hidden, and they are passed to
                // the service as typed, so empty strings go through unchanged.
                $.inputHide(mainBgView);
                openLoading();
                loginPresenter.login(username, password, new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        // The indicator is closed on both outcomes; only success closes the
                        // screen, while a failure keeps the form for another try.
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
        registButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {
                finish();
                RegisterActivity.open($);
            }
        });
        wechatLoginButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {
                if (!agreeCheckBox.toView(CheckBox.class).isChecked()) {
                    agreeHint.visible(View.VISIBLE);
                    return;
                }
                // Consent is checked the same way as for the password login before the platform
                // flow starts.
                auth("Wechat");
            }
        });
        userPrivacyLink.click((e) -> ServiceFactory.create($).appSettings().showUserPrivacy());
        appPrivacyLink.click((e) -> ServiceFactory.create($).appSettings().showAppPrivacy());
        // A tap on agreeRow clicks the checkbox programmatically, which toggles it, and clears the
        // hint.
        agreeRow.click((e) -> { agreeHint.visible(View.GONE); agreeCheckBox.click(); });
        agreeCheckBox.click((e) -> { agreeHint.visible(View.GONE); MobSDK.submitPolicyGrantResult(agreeCheckBox.toView(CheckBox.class).isChecked(), null); });
    }

    /**
     * Runs a third-party login for the named platform in two steps: the platform service
     * authorizes and returns a user id, nickname and avatar, then accountService logs in with
     * them. The loading indicator opened here is closed in every branch, after the second request
     * when authorization succeeded.
     */
    void auth(final String platform) {
        openLoading();
        ServiceFactory.create($).platformLoginService().login(platform, new AuthRepository.LoginCallback() {
            @Override
            public void onResult(int resp, ThirdAuthResult authResult) {
                // A resp of 1 means authorized, 0 means the user cancelled, and any other value is
                // reported as an authorization error.
                if (resp == 1) {
                    if (platform.equals("QQ")) {
                        String value = authResult.getAvatar();
                        if ($.util().str().isNotBlank(value)) {
                            // Replace the last path segment of the avatar URL with the 240 size
                            String[] originalArray = authResult.getAvatar().split("/");
                            // Keeps all segments but the last: for "a/b/c" the split gives three
                            // parts, array holds "a" and "b", and the avatar becomes "a/b/240".
                            String[] array = new String[originalArray.length - 1];
                            int itemCount = 0;
                            for (String it : originalArray) {
                                array[itemCount] = it;
                                if (++itemCount == array.length) break;
                            }
                            authResult.setAvatar($.util().str().join(Arrays.asList(array), "/") + "/240");
                        }
                    }
                    ServiceFactory.create($).accountService().loginWithPlatform(platform,
                            authResult.getUserId(), authResult.getNickname(), authResult.getAvatar(), new ApiCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            closeLoading();
                            if (response.isSuccess()) {
                                finish();
                            } else {
                                $.toast(response.getMessage());
                            }
                        }
                    });
                } else if (resp == 0) {
                    closeLoading();
                    $.toast("取消授权");
                } else {
                    closeLoading();
                    $.toast("授权错误");
                }
            }
        });
    }

    @MQBindElement(com.valsanor.gtedu.R.id.rv_lesson_session) ViewElement userPrivacyLink;
    @MQBindElement(com.awen.photo.R.id.withText) ViewElement appPrivacyLink;
    @MQBindElement(com.valsanor.gtedu.R.id.toolbar) ViewElement agreeRow;
}
