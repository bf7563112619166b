/*
 * Handles messages the WeChat client hands to the app through ShareSDK's handler activity. A shown
 * message carrying app-extension data is toasted, and a fetch request brings up the app's own
 * launcher activity.
 */
package com.valsanor.gtedu.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity
{

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// A null message or null media object does nothing, and only WXAppExtendObject payloads
		// produce a toast.
		if ( msg != null ) {
			WXMediaMessage.IMediaObject obj = msg.mediaObject;
			if ( obj != null ) {
				if ( obj instanceof WXAppExtendObject ) {
					Toast.makeText(this,
                            ((WXAppExtendObject) obj).extInfo,
                            Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// The intent is built from this app's own package name, so it opens the activity the
		// manifest marks as the launcher.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());

		startActivity(iLaunchMyself);
	}
}
