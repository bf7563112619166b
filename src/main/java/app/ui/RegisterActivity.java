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
    ElementRef toolbarView;

    @MQBindElement(R.id.ll_main_box)
    ElementRef mainBoxView;

    @MQBindElement(m.query.R.id.home)
    ElementRef homeView;

    @MQBindElement(R.id.rv_change_vip)
    ElementRef changeVipView;

    @MQBindElement(m.query.R.id.cancel_action)
    ElementRef cancelButton;

    @MQBindElement(m.query.R.id.expanded_menu)
    ElementRef expandedMenuView;

    @MQBindElement(R.id.et_user_account)
    ElementRef accountInput;

    @MQBindElement(R.id.et_user_nickname)
    ElementRef nicknameInput;

    @MQBindElement(R.id.et_user_password)
    ElementRef passwordInput;

    @MQBindElement(R.id.rv_my_lesson_play_history)
    ElementRef playHistoryView;

    @MQBindElement(R.id.wl_tags)
    ElementRef tagsView;

    @MQBindElement(com.awen.photo.R.id.centerCrop)
    ElementRef avatarView;

    AccountService userService;

    public static void open(MQManager manager) {
        manager.getActivity(BaseActivity.class).startActivityAnimate(RegisterActivity.class);
    }

    @Override
    protected void onInit() {

        userService = AltServiceFactory.create($).listService();
        showNavBar("", true);

        getNavBar().setRightText("登录");
        getNavBar().setRightTextClickListener(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                finish();
                LoginActivity.launch($.getActivity(BaseActivity.class));
            }
        });

        changeVipView.visible(View.VISIBLE);
        homeView.visible(View.GONE);

        cancelButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement view) {
                $.inputHide(mainBoxView);
                boolean agreeWithTerms = avatarView.toView(CheckBox.class).isChecked();
                if(!agreeWithTerms){
                    homeView.visible(View.VISIBLE);
                    return ;
                }

                openLoading();
                String userType = expandedMenuView.text();
                String nickname = nicknameInput.text();
                String password = passwordInput.text();
                String account = accountInput.text();

                userService.register(userType, nickname, password, account,

                        new ResponseCallback() {

                            @Override
                            public void onResult(Response response) {

                                if (response.isSuccess()) {
                                    userService.loginByPassword(userType, nickname, new ResponseCallback() {
                                        @Override
                                        public void onResult(Response response) {
                                            if (response.isSuccess()) {
                                                finish();
                                            } else {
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

        playHistoryView.click(b->{
            AltServiceFactory.create($).authService().showUserPrivacy();
        });

        tagsView.click(b->{
            AltServiceFactory.create($).authService().showAppPrivacy();
        });

        toolbarView.click(b->{
            homeView.visible(View.GONE);
            avatarView.click();
        });

        avatarView.click(b->{
            homeView.visible(View.GONE);
        });
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_resource;
    }
}
