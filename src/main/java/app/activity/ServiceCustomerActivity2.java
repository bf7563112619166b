/*
 * Customer-service contact page. It shows the service QQ and WeChat ids from the cached AppConfig
 * and passes taps on the two contact buttons to the contact service. open needs an MQManager whose
 * activity is a BaseActivity, because the page is started through startActivityAnimate.
 */
package app.activity;

import com.valsanor.gtedu.R;

import app.base.ServiceFactory;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import app.contract.v7.ContactContract;
import app.model.AppConfig;

public class ServiceCustomerActivity2 extends BaseActivity {

    @MQBindElement(R.id.rl_box)
    ViewElement qqButton;

    @MQBindElement(R.id.tv_title)
    ViewElement qqText;

    @MQBindElement(R.id.rl_home_list)
    ViewElement wechatButton;

    @MQBindElement(com.awen.photo.R.id.view)
    ViewElement wechatText;

    ContactContract customerService;

    /**
     * getActivity is asked for a BaseActivity, so the caller's activity must be one.
     */
    public static void open(MQManager $) {
        $.getActivity(BaseActivity.class).startActivityAnimate(ServiceCustomerActivity2.class);
    }

    @Override
    protected void onInit() {
        showNavBar("联系客服", true);
        // the shared layout keeps these rows hidden for the v8 page that also uses it
        $.element(R.id.ll_service_box).visible($.VISIBLE);

        // Assigned before the click handlers are bound, since both handlers call it.
        customerService = ServiceFactory.create($).contactService();

        AppConfig userInfo = ServiceFactory.create($).appSettings().getConfig();

        // Before the config has loaded there are no ids to show; the contact buttons say so.
        if (userInfo != null) {
            qqText.text(userInfo.getServiceQq());
            wechatText.text(userInfo.getServiceWechat());
        }

        // Both buttons are bound whether or not the config was found, so a tap always reaches
        // contactViaQQ or contactViaWeChat.
        qqButton.click(new MQElement.MQOnClickListener() {

            @Override
            public void onClick(MQElement e) {
                customerService.contactViaQQ();
            }
        });

        wechatButton.click(new MQElement.MQOnClickListener() {

            @Override
            public void onClick(MQElement e) {
                customerService.contactViaWeChat();
            }
        });
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_service_customer;
    }
}
