/*
 * Sends the user to customer support by one of three routes: the in-app CustomerServiceActivity,
 * the WeChat app or the QQ app. Both external routes read the support contact from the app
 * settings' config and copy it to the clipboard first. Only then do they check whether the target
 * app is installed, by scanning every installed package name. So once a config is loaded, the
 * contact id is on the clipboard whether the app opens or only a toast is shown. When no config is
 * loaded, each route shows a toast instead.
 */
package app.account;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import app.model.AppConfig;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.ui.BaseActivity;
import app.ui.CustomerServiceActivity;
import java.util.List;
import m.query.main.MQManager;
import m.query.module.alert.MQAlert;
import app.contract.v8.SupportApi;

public class ContactSupport extends AltRequestHelper implements SupportApi {

    public ContactSupport(MQManager $) {
        super($);
    }

    /**
     * Linear scan of all installed packages for an exact package-name match; a null list counts as
     * not installed.
     */
    private boolean isWeChatInstalled() {
        PackageManager packageManager = $.getContext().getPackageManager();// 获取packagemanager

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);

                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isWeChatInstalled, matching a different package name.
     */
    private boolean isQQInstalled() {
        PackageManager packageManager = $.getContext().getPackageManager();// 获取packagemanager

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);

                if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void contactWechat() {
        app.privacy.api.v8.AppConfig settings = AltServiceFactory.create($).appSettings();
        AppConfig info = settings.getConfig();
        if (info != null) {
            $.clipboardText(info.getServiceWechat());

            if (isWeChatInstalled()) {
                PackageManager packageManager = $.getContext().getPackageManager();// 获取packagemanager
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");

                // A fresh launcher intent is built that takes only the component from the
                // package's launch intent, plus FLAG_ACTIVITY_NEW_TASK so the app starts in its
                // own task.
                Intent wechat = new Intent(Intent.ACTION_MAIN);
                wechat.addCategory(Intent.CATEGORY_LAUNCHER);
                wechat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cmp = intent.getComponent();
                wechat.setComponent(cmp);

                // The app is opened only from the alert's click listener, so the user sees the
                // notice about the copied id before leaving.
                $.alert("客服小易的微信号已经自动复制，请进入微信添加小易好友即可联系客服小易哦！", new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {
                        $.getActivity(BaseActivity.class).startActivityAnimate(wechat);
                    }
                });

            } else {
                $.toast("您没有安装微信，安装后才可以联系客服小易，或者你也可以自己添加客服好友，微信号已经自动复制！");
            }
        } else {
            $.toast("无法连接到微信，请重试！你也可以自己添加微信客服好友，微信号已经自动复制！");
        }
    }

    @Override
    public void openCustomerService() {
        CustomerServiceActivity.open($);
    }

    @Override
    public void contactQq() {
        app.privacy.api.v8.AppConfig settings = AltServiceFactory.create($).appSettings();
        AppConfig info = settings.getConfig();
        if (info != null) {
            $.clipboardText(info.getServiceQq());

            if (isQQInstalled()) {
                // The QQ number fills the {0} placeholder of the chat URI, which is then opened
                // with ACTION_VIEW through the current BaseActivity.
                String url = $.util().str().format("mqqwpa://im/chat?chat_type=wpa&uin={0}", info.getServiceQq());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                $.getActivity(BaseActivity.class).startActivityAnimate(intent);
            } else {
                $.toast("您没有安装QQ应用，安装后才可以联系客服，或者你也可以自己添加QQ客服好友，客服QQ已经自动复制");
            }
        } else {
            $.toast("无法连接到QQ，请重试！你也可以自己添加QQ客服好友，客服QQ已经自动复制");
        }
    }
}
