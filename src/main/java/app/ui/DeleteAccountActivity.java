/*
 * Lets a logged-in user delete their account. The static open starts the page only when
 * accountService reports a login. In onInit, the nav bar's right text acts as the submit button:
 * it asks for confirmation, then sends the text of the two inputs to deleteAccount. A successful
 * answer logs out locally and closes the page; a failure shows the server message and keeps the
 * page open for another try.
 */
package app.ui;

import android.content.Intent;

import com.valsanor.gtedu.R;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.AccountService;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.module.alert.MQAlert;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * Its text is passed as the password argument of deleteAccount.
     */
    @MQBindElement(R.id.et_user_nickname)
    ElementRef passwordInput;

    /**
     * Its text is passed as the account argument of deleteAccount.
     */
    @MQBindElement(R.id.et_repassword)
    ElementRef accountInput;

    AccountService accountService;

    /**
     * When no user is logged in, the call does nothing at all: no page opens and no message is
     * shown.
     */
    public static void open(MQManager $){
        AccountService account = AltServiceFactory.create($).accountService();
        boolean isLoggedIn = account.isLoggedIn();
        if(isLoggedIn){
            Intent intent = new Intent($.getContext(),DeleteAccountActivity.class);
            $.getActivity(BaseActivity.class).startActivityAnimate(intent);
        }
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_delete_account;
    }

    @Override
    protected void onInit() {

        accountService = AltServiceFactory.create($).accountService();

        showNavBar("注销账号",true);
        // the shared layout keeps these fields hidden for the v7 page that also uses it
        $.element(R.id.ll_delete_account_v8).visible($.VISIBLE);

        getNavBar().setRightText("提交");

        getNavBar().setRightTextClickListener(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {

                // The second listener is empty, so cancelling only dismisses the dialog and sends
                // no request.
                $.confirm("注销后账号无法恢复，确定要注销账号吗？", new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {
                        $.openLoading();
                        // Both inputs are read only after confirmation, so the values sent are
                        // those present at that moment; empty fields are sent as they are.
                        String account = accountInput.text();
                        String password = passwordInput.text();
                        accountService.deleteAccount(account, password, new ResponseCallback() {
                            @Override
                            public void onResult(Response response) {
                                $.closeLoading();
                                if(response.isSuccess()){
                                    // The local logout follows only a successful server delete, so
                                    // a failed request leaves the session in place.
                                    accountService.logout();
                                    finish();
                                }
                                else
                                $.toast(response.getMessage());
                            }
                        });
                    }
                }, new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
            }
        });
    }
}
