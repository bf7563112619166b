/*
 * Web container screen that loads either a URL or raw HTML passed in the intent extras, with an
 * optional title. onInit wires up pull-to-refresh, load-more, the page title, image saving and
 * link handling, attaches the JS bridge, then calls refreshUrl for the first load. In-page links
 * go through href, which stores the current url that a refresh reloads. href also reapplies the
 * pull and load-more flags read from that url's query parameters. The back key steps back through
 * web history before it closes the screen.
 */
package app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.JsBridge;
import app.constants.UrlConstants;
import app.privacy.v7.WebBridge;
import app.util.PictureUtil;

import com.valsanor.gtedu.R;

import java.util.Map;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.widget.web.MQWebLayout;

import app.base.ServiceFactory;

public class WebActivity extends BaseActivity {

    @MQBindElement(R.id.wv_tao_detail)
    MQElement webElement;

    /**
     * Holds the page currently shown: onRefresh reloads it, and enablePull and supportLoadMore
     * read their flags from it.
     */
    String url = "";
    String title = "";

    WebBridge webService;

    /**
     * Pull gestures are on unless url carries disablePull=1, and a null url turns them off. For
     * example, "?disablePull=1" disables them, while "?disablePull=0" or no such parameter enables
     * them.
     */
    void enablePull() {
        if (url != null) {

            Map<String, String> params = $.util().url().params(url);

            if (!params.containsKey("disablePull") || !params.get("disablePull").equals("1")) {

                webElement.toView(MQWebLayout.class).setEnableScrollPullDown(true);
                webElement.toView(MQWebLayout.class).setEnableScrollPullUp(true);
                webElement.toView(MQWebLayout.class).setSilenceLoadMore(false);

                return;

            }

        }

        webElement.toView(MQWebLayout.class).setEnableScrollPullDown(false);
        webElement.toView(MQWebLayout.class).setEnableScrollPullUp(false);
        webElement.toView(MQWebLayout.class).setSilenceLoadMore(true);

    }

    public MQElement getWebLayout() {
        return webElement;
    }

    void href(String url) {

        // Stored before loading, so a later pull-to-refresh reloads this page rather than the
        // first one.
        this.url = url;

        // Only the app's own server pages keep the JS bridge; once a page from another address is
        // loaded, this view has no bridge any more.
        if (!url.startsWith(UrlConstants.HOST + "/")) {
            webElement.toView(MQWebLayout.class).getWebView().removeJavascriptInterface(JsBridge.INTERFACE_NAME);
        }

        webElement.webLoadUrl(url);
        // The flags are read again from every new url, so the settings follow the page in view.
        enablePull();
        supportLoadMore(url);

    }

    @Override
    protected void onInit() {

        showNavBar();

        showNavBarLeftButton(R.mipmap.nav_icon_ok, new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {

                finish();

            }
        });

        webService = ServiceFactory.create($).webBridge();

        Intent intent = getIntent();
        final String url = intent.getStringExtra("STRING_EXTRA_URL");
        final String html = intent.getStringExtra("STRING_EXTRA_HTML");

        title = intent.getStringExtra("STRING_EXTRA_TITLE");

        setNavBarTitle($.util().str().cut(title, 26));

        MQWebLayout webLayout = webElement.toView(MQWebLayout.class);

        webLayout.getProgress().visible(View.GONE);
        webLayout.setRefreshEnable(true);

        // May be null when only HTML was passed; in that case enablePull turns pulling off.
        WebActivity.this.url = url;

        webLayout.setOnPullRefreshListener(new MQWebLayout.MQOnPullRefreshListener() {
            @Override
            public void onLoadMore(boolean silent) {
                // Load-more is handed to the page itself by calling its loadData function with
                // false.
                webElement.webLoadUrl("javascript:loadData(false);");
            }

            @Override
            public void onRefresh() {

                // Uses the current field, not the launch url, so a refresh reloads the page the
                // user has navigated to. html is the launch HTML, used when that url is blank.
                refreshUrl(WebActivity.this.url, html);

            }

        });

        webElement.webOnLoadFinishListener(new MQWebLayout.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(MQElement webView) {

                String webTitle = webElement.webTitle();

                //没有明确指定标题时，使用网页标题
                if ($.util().str().isBlank(title)) {

                    setNavBarTitle($.util().str().cut(webTitle, 26));

                }

            }

        });

        webElement.webOnCutImageListener(new MQWebLayout.OnCutImageListener() {
            @Override
            public void onFinish(Uri[] uris) {

                // Each image's Uri is turned into a file path and passed to PictureUtil.save.
                for (Uri uri : uris) {

                    PictureUtil.save($.util().file().path($.getContext(), uri));

                }

            }

        });

        // The bridge is attached before the first refreshUrl below, so the first page loads with
        // it available.
        webLayout.getWebViewElement().webJSInterface(webService, JsBridge.INTERFACE_NAME);

        webElement.webViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Valid urls are handled here and return true, so the WebView does not load them
                // itself. A link with openNewWindow=1 goes to appSettings.openUrl, and any other
                // link loads in this view through href. Invalid urls return false, and the WebView
                // handles them.
                if ($.util().url().vaild(url)) {

                    Map<String, String> params = $.util().url().params(url);

                    if (params.containsKey("openNewWindow") && params.get("openNewWindow").equals("1")) {
                        open(url);
                    } else {

                        href(url);

                    }

                    return true;

                }

                return false;

            }

        });

        refreshUrl(url, html);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed on key-down and sent to webViewBack, so it only closes the screen once
        // there is no web history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            webViewBack();
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected int onLayout() {

        return R.layout.activity_vertical_video;

    }

    void open(String url) {

        ServiceFactory.create($).appSettings().openUrl(url);

    }

    void refreshUrl(String url, String html) {

        MQWebLayout webLayout = webElement.toView(MQWebLayout.class);

        // Resets the layout's load-complete state before each new load.
        webLayout.setLoadComplete(false);

        if ($.util().str().isNotBlank(url)) {

            $.util().log().debug(WebActivity.class, "current web view url = " + url);

            href(url);

        } else {

            // In the HTML branch, the pull flags come from the current url field and the load-more
            // flags are left unchanged.
            enablePull();
            webElement.webLoadHtml(html);

        }

    }

    void supportLoadMore(String url) {

        boolean enableLoadMore = false;

        if (url != null) {

            Map<String, String> params = $.util().url().params(url);

            // The key is the lowercase "enableloadmore", and only the value "1" enables it. For
            // example, "?enableloadmore=1" turns on both load-more and auto load-more, and
            // anything else turns both off.
            if (params.containsKey("enableloadmore") && params.get("enableloadmore").equals("1")) {

                webElement.loadMoreEnable(true);
                enableLoadMore = true;

            } else {

                webElement.loadMoreEnable(false);

            }

        } else {

            webElement.loadMoreEnable(false);

        }

        webElement.toView(MQWebLayout.class).setAutoLoadMore(enableLoadMore);

    }

    public void webViewBack() {

        if (webElement.webCanGoBack()) {

            webElement.webGoBack();

        } else {

            finish();

        }

    }

}
