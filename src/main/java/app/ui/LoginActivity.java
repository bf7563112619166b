/*
 * Signs in by phone number and registers new accounts in two steps. The check button asks the
 * account service whether the number exists and reshapes the form. An existing account gets a
 * password prompt, and a new one gets the registration fields and agreement box. The submit button
 * uses the stored answer to either log in, or register and then log in with the same credentials.
 * The screen closes after a successful login.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.valsanor.gtedu.R;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.response.v8.Response;
import app.request.alt.AltServiceFactory;
import app.contract.v8.AccountService;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class LoginActivity extends BaseRatingActivity {

    /**
     * Set in onInit and used by login and register. The existence check creates its own service
     * instead.
     */
    AccountService accountService;


    public static void launch(BaseActivity activity) {
        activity.startActivityAnimate(LoginActivity2.class);
    }


    @MQBindElement(R.id.ll_recommends)
    ElementRef recommendsView;

    @MQBindElement(R.id.ll_privacy)
    ElementRef privacyView;

    @MQBindElement(R.id.ll_tongyi_box)
    ElementRef tongyiBox;


    @MQBindElement(R.id.et_user_repassword)
    ElementRef phoneInput;

    @MQBindElement(R.id.tv_current)
    ElementRef submitButton;

    @MQBindElement(R.id.tv_resource)
    ElementRef checkAccountButton;

    @MQBindElement(R.id.et_username)
    ElementRef usernameInput;

    @MQBindElement(m.query.R.id.expand_activities_button)
    ElementRef passwordInput;

    @MQBindElement(com.awen.photo.R.id.expanded)
    ElementRef extraInput;

    @MQBindElement(m.query.R.id.rotate_scroll_wheel)
    ElementRef rotateWheel;

    /**
     * Defaults to false, so submitting before a successful check takes the registration path.
     */
    boolean accountExists; //是否已经注册

    @Override
    public int onLayout() {
        return R.layout.activity_login_v1;
    }

    @Override
    protected void onInit() {
        accountService = AltServiceFactory.create($).accountService();
        showNavBar("", true);

        checkAccountButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {

                final String phone = phoneInput.text();
                //检测是否已经注册了
                $.openLoading();
                AltServiceFactory.create($).accountService().checkAccountExists(phone,
                        new ResponseCallback() {
                            @Override
                            public void onResult(Response response) {
                                $.closeLoading();
                                if (response.isSuccess()) {

                                    // A successful check hides the rotate wheel and shows the
                                    // privacy row whether or not the account exists.
                                    rotateWheel.visible(View.GONE);

                                    privacyView.visible(View.VISIBLE);

                                    accountExists = response.getData(Boolean.class);


                                    if (accountExists) {

                                        //已经注册
                                        recommendsView.visible(View.GONE);
                                        passwordInput.toView(EditText.class).setHint("请输入密码");
                                        tongyiBox.visible(View.GONE);
                                        $.toast("请输入您的密码");

                                    } else {
                                        // 未注册
                                        $.alert("首次登录账号需要注册，请确认后继续。");

                                        passwordInput.toView(EditText.class).setHint("请设置密码");

                                        recommendsView.visible(View.VISIBLE);

                                        tongyiBox.visible(View.VISIBLE);
                                    }
                                } else {
                                    $.toast(response.getMessage());
                                }
                            }
                        });
            }
        });

        submitButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {

                final String phone = phoneInput.text();
                final String password = passwordInput.text();
                // Submits without checking any fields locally; a failure shows the server's
                // message.
                if (accountExists) {
                    login(phone, password);
                } else {
                    {
                        $.openLoading();

                        String referral = extraInput.text();
                        String username = usernameInput.text();

                        // On success the loading overlay stays open and login reuses it, closing
                        // it when login answers. On failure it closes here and the message is
                        // shown.
                        accountService.register(phone, password, referral, username, new ResponseCallback() {
                            @Override
                            public void onResult(Response response) {
                                if (response.isSuccess()) {
                                    AltServiceFactory.create($).statService().recordEvent("5", "注册成功");

                                    login(phone, password);
                                } else {
                                    $.closeLoading();
                                    $.toast(response.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    void login(final String phone, final String password) {

        $.openLoading();
        // Either outcome closes the loading overlay. Success also records the event and finishes
        // the screen, returning to the caller.
        accountService.loginByPassword(phone, password, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess()) {
                    AltServiceFactory.create($).statService().recordEvent("6", "登录成功");
                    finish();
                } else {
                    $.toast(response.getMessage());
                }
                $.closeLoading();
            }
        });
    }
}
