/*
 * Registers a new account from the form and then logs in with the same account and password. The
 * page finishes only when that login succeeds. The register button refuses to send anything until
 * the terms checkbox is ticked, showing agreeHint instead. The loading overlay stays open across
 * both requests and closes on each failure path or after the login reply. The navigation bar's
 * right text leaves this page for the login page, and the two links open the user and app privacy
 * pages.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.valsanor.gtedu.R;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.AccountService;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;

public class RegisterActivity extends BaseRatingActivity {

    @MQBindElement(R.id.tl_main)
    ElementRef agreeLabel;

    @MQBindElement(R.id.ll_main_box)
    ElementRef mainBoxView;

    @MQBindElement(m.query.R.id.home)
    ElementRef agreeHint;

    @MQBindElement(R.id.rv_change_vip)
    ElementRef registerForm;

    @MQBindElement(m.query.R.id.cancel_action)
    ElementRef registerButton;

    @MQBindElement(m.query.R.id.expanded_menu)
    ElementRef accountInput;

    @MQBindElement(R.id.et_user_account)
    ElementRef nicknameInput;

    @MQBindElement(R.id.et_user_nickname)
    ElementRef passwordInput;

    @MQBindElement(R.id.et_user_password)
    ElementRef phoneInput;

    @MQBindElement(R.id.rv_my_lesson_play_history)
    ElementRef userAgreementLink;

    @MQBindElement(R.id.wl_tags)
    ElementRef privacyPolicyLink;

    @MQBindElement(com.awen.photo.R.id.centerCrop)
    ElementRef agreeCheckBox;

    AccountService accountService;

    /**
     * Requires the manager's activity to be a BaseActivity, because the animated start is called
     * on it.
     */
    public static void open(MQManager manager) {
        manager.getActivity(BaseActivity.class).startActivityAnimate(RegisterActivity.class);
    }

    @Override
    protected void onInit() {

        accountService = AltServiceFactory.create($).accountService();
        showNavBar("", true);

        getNavBar().setRightText("登录");
        getNavBar().setRightTextClickListener(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                // Finishes first, so the login page replaces this one instead of stacking above
                // it.
                finish();
                LoginActivity.launch($.getActivity(BaseActivity.class));
            }
        });

        registerForm.visible(View.VISIBLE);
        // The hint starts hidden and appears only when the register button is tapped without
        // agreement.
        agreeHint.visible(View.GONE);

        registerButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                // Hides the keyboard before the agreement check, so it closes even when
                // registration is refused.
                $.inputHide(mainBoxView);
                boolean agreeWithTerms = agreeCheckBox.toView(CheckBox.class).isChecked();
                // Returning before openLoading means no overlay is shown and no request is sent.
                if(!agreeWithTerms){
                    agreeHint.visible(View.VISIBLE);
                    return ;
                }

                openLoading();
                // The fields are sent as typed; any rejection comes back as the response message,
                // which is toasted.
                String account = accountInput.text();
                String password = passwordInput.text();
                String phone = phoneInput.text();
                String nickname = nicknameInput.text();

                accountService.register(account, password, phone, nickname,

                        new ResponseCallback() {

                            @Override
                            public void onResult(Response response) {

                                if (response.isSuccess()) {
                                    // A successful registration alone does not close the page;
                                    // only a successful login with the same credentials does.
                                    accountService.loginByPassword(account, password, new ResponseCallback() {
                                        @Override
                                        public void onResult(Response response) {
                                            if (response.isSuccess()) {
                                                finish();
                                            } else {
                                                // If login fails, the page stays open even though
                                                // the account was already created.
                                                $.toast(response.getMessage());
                                            }
                                            closeLoading();
                                        }
                                    });
                                } else {
                                    closeLoading();
                                    $.toast(response.getMessage());
                                }
                            }
                        }
                );
            }
        });

        userAgreementLink.click(b->{
            AltServiceFactory.create($).appSettings().showUserPrivacy();
        });

        privacyPolicyLink.click(b->{
            AltServiceFactory.create($).appSettings().showAppPrivacy();
        });

        agreeLabel.click(b->{
            agreeHint.visible(View.GONE);
            // Forwards the label tap to the checkbox, so tapping either one hides the hint.
            agreeCheckBox.click();
        });

        agreeCheckBox.click(b->{
            agreeHint.visible(View.GONE);
        });
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_resource;
    }
}
