/*
 * Signs a user in or registers them in two steps. A check button asks whether the typed account
 * exists. The submit button then either logs in, or registers with a nickname and a repeated
 * password and then logs in with the same account and password. The check result, kept in
 * accountExists, decides which form fields are shown and which call submit makes, and a successful
 * login closes the screen.
 */
package app.activity;

import android.view.View;
import android.widget.EditText;

import com.valsanor.gtedu.R;

import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.contract.v7.LoginPresenter;
import app.element.ViewElement;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class LoginHelper extends BaseActivity {

    /**
     * Starts LoginActivity through the animated start.
     */
    public static void open(BaseActivity context) {
        context.startActivityAnimate(LoginActivity.class);
    }

    @MQBindElement(R.id.et_user_password)
    ViewElement passwordInput;

    @MQBindElement(R.id.et_user_account)
    ViewElement accountInput;

    @MQBindElement(R.id.ll_recommends)
    ViewElement registerFieldsLayout;

    @MQBindElement(R.id.et_user_repassword)
    ViewElement rePasswordInput;

    @MQBindElement(R.id.et_user_nickname)
    ViewElement nicknameInput;

    @MQBindElement(R.id.ll_tongyi_box)
    ViewElement agreeBox;

    @MQBindElement(R.id.tv_current)
    ViewElement submitButton;

    @MQBindElement(R.id.rl_user_info)
    ViewElement userInfoLayout;

    @MQBindElement(R.id.tv_qq)
    ViewElement checkAccountButton;

    @MQBindElement(R.id.ll_privacy)
    ViewElement privacyLayout;

    /**
     * False until a check says otherwise, so a submit made before any check takes the register
     * path.
     */
    boolean accountExists;

    LoginPresenter loginPresenter;

    /**
     * Shows the spinner and closes it when the response arrives; only a success closes the screen,
     * and a failure shows the server's message.
     */
    void login(final String account, String password) {
        $.openLoading();

        loginPresenter.login(account, password, new ApiCallback() {
            public void onResult(ApiResponse response) {
                if (response.isSuccess()) {
                    ServiceFactory.create($).statService().trackEvent("6", "登录成功");

                    finish();
                }else {
                    $.toast(response.getMessage());
                }

                $.closeLoading();
            }
        });
    }

    @Override
    protected void onInit() {
        // The account service serves as the presenter for both login and register.
        loginPresenter = ServiceFactory.create($).accountService();
        // the shared layout keeps the form hidden for the v8 page that also uses it
        $.element(R.id.sv_login).visible(View.VISIBLE);

        showNavBar("", true);

        checkAccountButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                final String account = accountInput.text();

                $.openLoading();

                ServiceFactory.create($).accountService().checkAccount(account, new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        $.closeLoading();

                        // A successful check swaps the user info row for the privacy row and shows
                        // only the fields the chosen path needs: the password alone for an
                        // existing account, or the nickname, repeated password and agreement box
                        // for a new one.
                        if (response.isSuccess()) {
                            userInfoLayout.visible(View.GONE);
                            privacyLayout.visible(View.VISIBLE);

                            accountExists = response.getData(Boolean.class);

                            if (accountExists) {
                                registerFieldsLayout.visible(View.GONE);
                                passwordInput.toView(EditText.class).setHint("请输入密码");

                                agreeBox.visible(View.GONE);

                                $.toast("请输入您的密码");
                            }
                            else {
                                $.alert("首次登录账号需要设置昵称和密码，请确认后继续。");

                                passwordInput.toView(EditText.class).setHint("请设置登录密码");

                                registerFieldsLayout.visible(View.VISIBLE);

                                agreeBox.visible(View.VISIBLE);
                            }
                        }else {
                            $.toast(response.getMessage());
                        }
                    }
                });
            }
        });

        submitButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                // The fields are read at tap time, and both branches use the same account and
                // password, so a new account logs in right after registering.
                final String account = accountInput.text();
                final String password = passwordInput.text();

                if (accountExists) {
                    login(account, password);
                }
                else {
                    $.openLoading();

                    String rePassword = rePasswordInput.text();
                    String nickname = nicknameInput.text();

                    loginPresenter.register(account, password, rePassword, nickname, new ApiCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            // On success the spinner stays open while login shows and closes it
                            // again; on failure it is closed here.
                            if (response.isSuccess()) {
                                ServiceFactory.create($).statService().trackEvent("5", "注册成功");

                                login(account, password);
                            }

                            else{
                                $.closeLoading();

                                $.toast(response.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int onLayout() {
        return R.layout.activity_login;
    }
}
