// Stand-in for ShareSDK's OnekeyShare panel (sign-in/share service not served here); written from its callers.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Collects what is to be shared. No share service is reachable here: show() answers the callback
 * on the main thread as cancelled, unless a test set another outcome on ShareSDK.
 */
public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String url;
    private String text;
    private String imageUrl;
    private String comment;
    private PlatformActionListener callback;

    /** Test hook only: the link of the last share shown, which the friend gets once the share completes. */
    public static String lastUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        lastUrl = url;
        // Always answers as the Wechat platform and never reads title, text, image or comment,
        // whereas OnekeyShare opens a panel where the user picks a platform that receives those
        // fields.
        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                platform.answer(callback, Platform.ACTION_SHARE);
            }
        });
    }
}
