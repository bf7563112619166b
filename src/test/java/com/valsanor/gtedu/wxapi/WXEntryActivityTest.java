/*
 * Sends WeChat requests into WXEntryActivity the way the OpenSDK delivers them and checks how the
 * app reacts. A show-message request must toast its extInfo and finish; a get-message request must
 * start the app's launcher activity. fromWechat packs the request into a bundle, sends it with
 * MMessageActV2 to this package, and builds WXEntryActivity from the intent Robolectric recorded.
 */
package com.valsanor.gtedu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    // WeChat opens the app's entry screen with a request the way the OpenSDK's own channel sends one.
    static WXEntryActivity fromWechat(BaseReq req) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        // toBundle writes the request's fields under the keys that the OpenSDK's handleIntent
        // reads back.
        req.toBundle(args.bundle);
        // Without this token the OpenSDK's handleIntent would not treat the intent as a WeChat
        // request.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Under Robolectric the activity start is only recorded, and the next line takes that
        // recorded intent as WeChat's.
        assertTrue(MMessageActV2.send(app, args));
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void wechatShowMessageToastsExtInfoAndGetMessageStartsTheApp() {
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        // The cast selects the (extInfo, filePath) constructor over the byte[] one, and the null
        // path leaves extInfo as the only content.
        show.message = new WXMediaMessage(new WXAppExtendObject("lesson=8", (String) null));
        assertTrue(fromWechat(show).isFinishing());
        assertEquals("lesson=8", ShadowToast.getTextOfLatestToast());
        WXEntryActivity get = fromWechat(new GetMessageFromWX.Req());
        // Only the first category is read; it must be CATEGORY_LAUNCHER, so the app's launcher
        // entry was started.
        assertEquals(Intent.CATEGORY_LAUNCHER, shadowOf(get).getNextStartedActivity().getCategories().iterator().next());
    }
}
