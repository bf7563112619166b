/*
 * Opens customer-contact channels using the server-side AppConfig. onStop copies the configured
 * WeChat id to the clipboard and launches WeChat from an alert's click handler. onResume copies
 * the QQ number and opens a chat with it directly. onPause opens the customer service screen. The
 * installed-app checks scan the installed package list for one fixed package name, and a null
 * config only shows a toast.
 */
package app.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.activity.BaseActivity;
import app.activity.ServiceCustomerActivity2;
import app.model.AppConfig;

import java.util.List;

import app.base.BaseService;
import app.base.ServiceFactory;
import app.callback.PlayerCallback;
import m.query.main.MQManager;
import m.query.module.alert.MQAlert;

/**
 * 联系服务：负责与客服渠道（微信/QQ）相关的引导与调起逻辑。
 *
 * 功能：
 * - 根据后端配置（客服微信号/QQ号）自动复制到剪切板，并尝试打开对应应用
 * - 提供对微信与 QQ 安装状态的检测，以决定是否拉起应用
 *
 * 注意事项：
 * - 后端配置缺失时提示用户重试或手动添加
 */
public class ContactService extends BaseService implements PlayerCallback {

    public ContactService(MQManager manager) {
        super(manager);
    }



    /**
     * 判断是否安装了微信（通过包名列表查找）。
     *
     * @return true 表示已安装，false 表示未安装或无法判断
     */
    private boolean isWechatInstalled() {
        // Scans every installed package, fetched with flags 0, and returns on the first exact name
        // match. A null list counts as not installed.
        List<PackageInfo> packages = manager.getContext().getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName
                        .equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否安装了 QQ（通过包名列表查找）。
     *
     * @return true 表示已安装，false 表示未安装或无法判断
     */
    private boolean isQqInstalled() {
        // The same scan as isWechatInstalled, with only the package name changed.
        List<PackageInfo> packages = manager.getContext().getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName
                        .equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 尝试打开微信以添加客服微信号。
     *
     * 流程：
     * 1. 从服务端配置获取客服微信号，将其复制到系统剪切板；
     * 2. 如果手机安装了微信，则提示后拉起微信；若未安装则提示安装。
     *
     * 注意：
     * - 若服务端配置缺失，提示用户稍后重试或手动添加客服微信。
     */
    @Override
    public void onStop() {
        AppConfig config = ServiceFactory.create(manager).appSettings().getConfig();
        if (config != null) {
            // 复制客服微信号到剪切板
            manager.clipboardText(config.getServiceWechat());

            if(isWechatInstalled()){
                Intent intent = manager.getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                // The fresh MAIN/LAUNCHER intent with FLAG_ACTIVITY_NEW_TASK takes only the
                // component from the package's launch intent. WeChat therefore opens at its
                // launcher activity in its own task.
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setComponent(intent.getComponent());

                // Nothing is started until the alert's click handler runs. The handler can read
                // launchIntent because that local is effectively final.
                manager.alert("客服小易的微信号已经自动复制，请进入微信添加小易好友即可联系客服小易哦！", new MQAlert.MQOnClickListener() {
                    @Override
                    public void onClick() {
                        manager.getActivity(BaseActivity.class).startActivityAnimate(launchIntent);
                    }
                });


            }else{

                manager.toast("您没有安装微信，安装后才可以联系客服小易，或者你也可以自己添加客服好友，" +
                        "微信号已经自动复制！");


            }
            // Returning here means the toast below runs only when the config is null.
            return;
        }
        manager.toast("无法连接到微信，请重试！你也可以自己添加微信客服好友，微信号已经自动复制！");
    }

    /**
     * 打开客服页面。
     */
    @Override
    public void onPause() {
           ServiceCustomerActivity2.open(manager);
    }

    /**
     * 尝试打开 QQ 并定位到客服 QQ 号。
     *
     * 流程：
     * 1. 获取服务端配置的客服 QQ 号，并复制到剪切板；
     * 2. 如果手机安装了 QQ，则打开与客服的聊天界面；若未安装则提示安装。
     */
    @Override
    public void onResume() {
        AppConfig config = ServiceFactory.create(manager).appSettings().getConfig();
        if (config != null) {
            // 复制客服 QQ 号到剪切板
            manager.clipboardText(config.getServiceQq());

            if(isQqInstalled()){
                //生成qq跳转的intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        manager.util()
                                .str()
                                .format("mqqwpa://im/chat?chat_type=wpa&uin={0}",config.getServiceQq())));
                // The {0} placeholder in the chat URI is filled with the QQ number. The chat is
                // started immediately, without the confirmation alert used on the WeChat path.
                manager.getActivity(BaseActivity.class).startActivityAnimate(intent);
            }else {

                manager.toast( "您没有安装QQ应用，安装后才可以联系客服，或者你也可以自己添加QQ客服好友，" +
                        "客服QQ已经自动复制");
            }
        }else{
            manager.toast("无法连接到QQ，请重试！你也可以自己添加QQ客服好友，客服QQ已经自动复制");
        }
    }

}
