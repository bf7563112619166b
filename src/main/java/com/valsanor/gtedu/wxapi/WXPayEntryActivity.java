/*
 * Receives WeChat pay results and hands each one to the callback stored in PayCallbackHolder, then
 * clears that callback and closes. onCreate and onNewIntent both pass the incoming intent to an
 * IWXAPI built with AppConfig.appId, which reports back through onReq or onResp on this activity.
 * Success, failure and cancel codes map to onSuccess, onFailure and onCancel.
 */
package com.valsanor.gtedu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pay.AppConfig;
import pay.PayCallbackHolder;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import m.query.main.MQManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new MQManager(this);

		api = WXAPIFactory.createWXAPI(this, AppConfig.appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current when this activity is reused, before the new intent is
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp res) {

		// finish only schedules the close, so with no callback waiting the method still runs to
		// the end and clears the holder.
		if (PayCallbackHolder.getCallback() == null) {
			finish();
		}

		// type 5: pay result
		if (res.getType() == 5) {

			// Codes 0, -1 and -2 go to success, failure and cancel. Any other code, or a response
			// type other than 5, reaches no callback.
			if (res.errCode == 0) {
				if (PayCallbackHolder.getCallback() != null) {
					PayCallbackHolder.getCallback().onSuccess();
				}
			}else if (res.errCode == -1) {

				if (PayCallbackHolder.getCallback() != null) {
					PayCallbackHolder.getCallback().onFailure();
				}
			}else if (res.errCode == -2) {

				if (PayCallbackHolder.getCallback() != null) {
					PayCallbackHolder.getCallback().onCancel();
				}
			}
		}
		// Clearing the holder here means each stored callback gets at most one pay result.
		PayCallbackHolder.setCallback(null);
		finish();
	}
}
