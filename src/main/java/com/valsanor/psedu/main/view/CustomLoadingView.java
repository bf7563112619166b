/*
 * Builds a transparent overlay that inflates view_custom_loading into itself and shows the bundled
 * loading.html in its web view. The layout must be inflated and bound before webView is touched,
 * because binder is what fills that field.
 */
package com.valsanor.psedu.main.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valsanor.psedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class CustomLoadingView extends RelativeLayout {

	@MQBindElement(R.id.wvLoading)
	MQElement webView;

	MQElement rootElement;

	public CustomLoadingView(Context context) {
		super(context);

		rootElement = new MQElement(this);
		rootElement.layoutInflateResId(R.layout.view_custom_loading, rootElement);
		rootElement.binder(this);

		rootElement.toView(RelativeLayout.class).setBackgroundColor(0x00000000);

		webView.webResponsive();
		webView.webLoadHtml(rootElement.assetsFile("loading.html"));
		webView.toView(WebView.class).setBackgroundColor(0x00000000);
		// The transparent colour plus alpha 0 on the background drawable leaves whatever is behind
		// the web view showing through.
		webView.toView(WebView.class).getBackground().setAlpha(0);
	}
}
