/*
 * Helps the user reach customer service, either through two external messaging apps or through an
 * in-app chat screen. The service IDs come from the AppConfig held by AppSettings. For the two
 * external channels, the ID is copied to the clipboard first, then the target app's presence is
 * checked by scanning installed package names. If the app is found, it is opened; if not, a toast
 * is shown. The in-app route simply opens ServiceCustomerActivity2.
 */
package app.service2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.activity.BaseActivity;
import app.activity.ServiceCustomerActivity2;
import app.base.RequestHelper;
import app.base.ServiceFactory;

import java.util.List;

import app.contract.v7.ContactContract;
import m.query.main.MQManager;
import m.query.module.alert.MQAlert;
import app.model.AppConfig;
import app.privacy.api.v7.AppSettings;

public class ContactService extends RequestHelper implements ContactContract {

  public ContactService(MQManager manager) {
    super(manager);
  }

  /**
   * Scans the full installed-package list in order and stops at the first exact name match. It
   * returns false when the list is null or nothing matches.
   */
  private boolean hasWeChat() {
    PackageManager pm = manager.getContext().getPackageManager();
    List<PackageInfo> packages = pm.getInstalledPackages(0);
    if (packages != null) {
      //取出包名，进行应用匹配。
      for (int i = 0; i < packages.size(); i++) {

        PackageInfo packageInfo = packages.get(i);
        String packageName = packageInfo.packageName;
        if (packageName.equals("com.tencent.mm")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * This is the same linear scan as hasWeChat with a different package name. No result is cached,
   * so each call queries the PackageManager again.
   */
  private boolean hasQQ() {
    PackageManager pm = manager.getContext().getPackageManager();
    List<PackageInfo> packages = pm.getInstalledPackages(0);
    if (packages != null) {
      //取出包名，进行应用匹配。
      for (int i = 0; i < packages.size(); i++) {

        PackageInfo packageInfo = packages.get(i);
        String packageName = packageInfo.packageName;
        if (packageName.equals("com.tencent.mobileqq")) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void contactViaWeChat() {
    AppSettings settings = ServiceFactory.create(manager).appSettings();
    AppConfig userInfo = settings.getConfig();
    if (userInfo != null) {
      // The ID is copied before the install check, so the toast in the else branch can rely on the
      // clipboard already holding it.
      manager.clipboardText(userInfo.getServiceWechat());
      if (hasWeChat()) {

        // Only the component of the package's launch intent is reused. It is placed on a fresh
        // MAIN/LAUNCHER intent with NEW_TASK, so the app opens from its launcher entry.
        Intent intent = manager.getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cmp = intent.getComponent();
        launcherIntent.setComponent(cmp);

        // The activity starts only when the user taps the alert, after reading that the ID was
        // copied.
        manager.alert("客服阿福的微信号已经自动复制，请进入微信添加阿福好友即可联系客服阿福哦！", new MQAlert.MQOnClickListener() {
          @Override
          public void onClick() {
            manager.getActivity(BaseActivity.class).startActivityAnimate(launcherIntent);
          }
        });

      } else {
        manager.toast("您没有安装微信，安装后才可以联系客服阿福，或者你也可以自己添加客服好友，微信号已经自动复制！");
      }
    } else {
      manager.toast("无法连接到微信，请重试！你也可以自己添加微信客服好友，微信号已经自动复制！");
    }
  }

  @Override
  public void openServiceChat() {
    ServiceCustomerActivity2.open(manager);
  }

  @Override
  public void contactViaQQ() {
    AppSettings settings = ServiceFactory.create(manager).appSettings();
    AppConfig userInfo = settings.getConfig();
    if (userInfo != null) {
      manager.clipboardText(userInfo.getServiceQq());
      if (hasQQ()) {
        // The {0} placeholder takes the service QQ value, and the resulting URI is opened with an
        // ACTION_VIEW intent.
        String url = manager.util().str().format("mqqwpa://im/chat?chat_type=wpa&uin={0}", userInfo.getServiceQq());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        manager.getActivity(BaseActivity.class).startActivityAnimate(intent);
      } else {
        manager.toast("您没有安装QQ应用，安装后才可以联系客服，或者你也可以自己添加QQ客服好友，客服QQ已经自动复制");
      }
    } else {
      manager.toast("无法连接到QQ，请重试！你也可以自己添加QQ客服好友，客服QQ已经自动复制");
    }
  }
}
