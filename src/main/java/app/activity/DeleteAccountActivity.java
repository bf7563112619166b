/*
 * Lets a signed-in user delete their account by entering the account and password again. open
 * starts the screen only when the account service reports a login. The submit text on the right of
 * the nav bar asks for confirmation first. On confirm, both fields are sent to deleteAccount.
 * Success logs the user out locally and closes the screen; failure shows the server's message and
 * keeps the input for another try.
 */
package app.activity;

import android.content.Intent;

import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;
import app.contract.v7.LoginPresenter;
import app.element.ViewElement;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.module.alert.MQAlert;

import app.base.ServiceFactory;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * When no user is logged in, nothing happens and no message is shown.
     */
    public static void open(MQManager $) {

        if (ServiceFactory.create($).accountService().isLoggedIn()) {

            Intent intent = new Intent($.getContext(), DeleteAccountActivity.class);

            $.getActivity(BaseActivity.class).startActivityAnimate(intent);

        }

    }

    LoginPresenter accountService;

    @MQBindElement(R.id.et_account)
    ViewElement accountInput;

    @MQBindElement(R.id.et_password)
    ViewElement passwordInput;

    @Override
    protected void onInit() {

        accountService = ServiceFactory.create($).accountService();

        showNavBar("注销账号", true);
        // the shared layout keeps these fields hidden for the v8 page that also uses it
        $.element(R.id.ll_delete_account).visible($.VISIBLE);

        getNavBar().setRightText("提交");

        getNavBar().setRightTextClickListener(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {

                $.confirm("注销后账号无法恢复，确定要注销账号吗？", new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {

                        $.openLoading();

                        // The inputs are read when the user confirms, not when submit is tapped,
                        // and are sent unchanged with no local check for empty values.
                        String account = accountInput.text();
                        String password = passwordInput.text();

                        accountService.deleteAccount(account, password, new ApiCallback() {
                            @Override
                            public void onResult(ApiResponse response) {

                                // The spinner closes on both outcomes before the result is
                                // handled.
                                $.closeLoading();

                                if (response.isSuccess()) {

                                    // The local logout happens only after the server reports
                                    // success, so a failed request keeps the session.
                                    accountService.logout();

                                    finish();

                                } else {

                                    $.toast(response.getMessage());

                                }

                            }

                        });

                    }

                }, new MQAlert.MQOnClickListener() {
                    // Cancel only dismisses the dialog; no request is sent.
                    @Override
                    public void onClick() {


                    }

                });

            }

        });

    }

    @Override
    protected int onLayout() {

        return R.layout.activity_delete_account;

    }

}
