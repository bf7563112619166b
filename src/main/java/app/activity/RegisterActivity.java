/*
 * Handles a registration form that creates an account and then logs in with the same username and
 * password. onInit sets up the nav-bar switch to login, makes the form visible, and points
 * agreeHint at the hint inside the form. It also wires the register button, the privacy links and
 * the agreement row. Registration is blocked until the agreement box is ticked, and the loading
 * overlay opened for it is closed on every reply path.
 */
package app.activity;

import android.view.View;
import android.widget.CheckBox;

import com.valsanor.gtedu.R;

import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.element.ViewElement;
import app.contract.v7.LoginPresenter;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;

public class RegisterActivity extends RatingActivity {

    @MQBindElement(R.id.toolbar) ViewElement agreeRow;
    @MQBindElement(R.id.ll_main_bg) ViewElement mainBg;
    @MQBindElement(m.query.R.id.group_divider) ViewElement agreeHint;
    @MQBindElement(R.id.rule) ViewElement ruleView;
    @MQBindElement(R.id.btn_register) ViewElement registerButton;

    @MQBindElement(R.id.et_username) ViewElement usernameInput;
    @MQBindElement(R.id.et_nickname) ViewElement nicknameInput;
    @MQBindElement(R.id.et_password) ViewElement passwordInput;
    @MQBindElement(R.id.et_repassword) ViewElement repasswordInput;

    @MQBindElement(R.id.rv_lesson_session) ViewElement userPrivacyLink;
    @MQBindElement(com.awen.photo.R.id.withText) ViewElement appPrivacyLink;
    @MQBindElement(R.id.cb_agree) ViewElement agreeCheckBox;
    LoginPresenter registerService;

    /**
     * The manager's activity must be a BaseActivity for the start call.
     */
    public static void open(MQManager $) {
        $.getActivity(BaseActivity.class).startActivityAnimate(RegisterActivity.class);
    }

    @Override
    protected void onInit() {
        // Local final copy so the anonymous listeners below can capture it.
        final MQManager $ = this.$;
        registerService = ServiceFactory.create($).accountService();

        showNavBar("", true);
        getNavBar().setRightText("登录");
        getNavBar().setRightTextClickListener(new MQElement.MQOnClickListener() {
            public void onClick(MQElement e) {
                // Closes this page before opening login, so back from login does not return here.
                finish();
                LoginHelper.open($.getActivity(BaseActivity.class));
            }
        });

        ruleView.visible(View.VISIBLE);
        // the shared layout keeps the form hidden for the v8 page that also uses it
        mainBg.visible(View.VISIBLE);
        // the agreement hint of this page is the one inside the form; the v8 page's gold view holds the same id
        agreeHint = new ViewElement(mainBg.find(m.query.R.id.group_divider).toView());
        // agreeHint serves as the agreement hint: hidden at start, shown when the box is
        // unticked, and hidden again on agreeRow or checkbox clicks.
        agreeHint.visible(View.GONE);

        registerButton.click(new MQElement.MQOnClickListener() {
            public void onClick(MQElement e) {
                // Hides the keyboard first, on both the blocked path and the submitted path.
                $.inputHide(mainBg);

                // An unticked box shows the hint and sends nothing.
                if(agreeCheckBox.toView(CheckBox.class).isChecked() == false) {
                    agreeHint.visible(View.VISIBLE);
                    return;
                }

                openLoading();

                // Values are read once here; the final copies are reused by the login call after
                // the register reply.
                final String username = usernameInput.text();
                final String password = passwordInput.text();
                final String repassword = repasswordInput.text();
                final String nickname = nicknameInput.text();

                // Log in right away once the account is created
                registerService.register(username, password, repassword, nickname, new ApiCallback() {
                    public void onResult(ApiResponse response) {
                        if(response.isSuccess()) {
                            // Login reuses the typed password, not repassword.
                            registerService.login(username, password, new ApiCallback() {
                                public void onResult(ApiResponse response) {
                                    if(response.isSuccess()) {
                                        finish();
                                    } else {
                                        $.toast(response.getMessage());
                                    }
                                    // Closed after either login outcome; the register-failure
                                    // branch closes it on its own.
                                    closeLoading();
                                }
                            });
                        } else {
                            closeLoading();
                            $.toast(response.getMessage());
                        }
                    }
                });
            }
        });

        userPrivacyLink.click(e -> ServiceFactory.create($).appSettings().showUserPrivacy());
        appPrivacyLink.click(e -> ServiceFactory.create($).appSettings().showAppPrivacy());
        // Tapping the row hides the hint and then clicks the box, so the whole row acts on it.
        agreeRow.click(e -> {
            agreeHint.visible(View.GONE);
            agreeCheckBox.click();
        });
        // A direct tap on the box also hides the hint, whether the box ends up ticked or not.
        agreeCheckBox.click(e -> {
            agreeHint.visible(View.GONE);
        });
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_register;
    }

}
