/*
 * Shows the customer service QQ and WeChat ids from the app config and wires two buttons to the
 * contact service. onInit makes the shared layout's service box visible, fills the two texts only
 * when a config is present, and attaches click handlers that call contactQq or contactWechat.
 */
package app.ui;

import com.valsanor.gtedu.R;

import app.element.ElementRef;
import app.model.AppConfig;
import app.request.alt.AltServiceFactory;
import app.contract.v8.SupportApi;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;

public class CustomerServiceActivity extends BaseActivity {

    @MQBindElement(R.id.tv_user)
    ElementRef qqText;

    @MQBindElement(R.id.rl_buy)
    ElementRef contactQqButton;

    @MQBindElement(m.query.R.id.view_overlay)
    ElementRef wechatText;

    @MQBindElement(R.id.rl_icon_left)
    ElementRef contactWechatButton;

    /**
     * Obtained in onInit before the click handlers are attached, so every click finds it set.
     */
    SupportApi service;

    /**
     * Works from any MQManager by fetching its activity as a BaseActivity and starting this page
     * with animation.
     */
    public static void open(MQManager $){
        $.getActivity(BaseActivity.class).startActivityAnimate(CustomerServiceActivity.class);
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_tao_detail;
    }

    @Override
    protected void onInit() {

        showNavBar("联系客服",true);
        // the shared layout keeps these rows hidden for the v7 page that also uses it
        $.element(R.id.ll_service_box).visible($.VISIBLE);

        service = AltServiceFactory.create($).contactService();

        AppConfig appConfig = AltServiceFactory.create($).appSettings().getConfig();

        // Before the config has loaded there are no ids to show; the contact buttons say so.
        if (appConfig != null) {
            qqText.text(appConfig.getServiceQq());
            wechatText.text(appConfig.getServiceWechat());
        }

        // Both buttons are wired whether or not the config has loaded.
        contactQqButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                service.contactQq();
            }
        });

        contactWechatButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                service.contactWechat();
            }
        });
    }
}
