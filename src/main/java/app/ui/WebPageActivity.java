/*
 * Hosts a web page or an HTML string in an MQWebLayout with pull-to-refresh, optional load-more
 * and a JS bridge. onInit reads the url, html and title extras, sets up the listeners and ends
 * with refreshUrl. refreshUrl loads the url through href when it is non-blank and the html
 * otherwise. href records the current url, removes the JS interface for pages outside
 * ApiEndpoints.HOST, and reapplies the pull and load-more settings from the url's query
 * parameters. Valid links clicked in the page go through href or, with openNewWindow=1, to the app
 * settings service. The back key walks the web history before it closes the page.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import app.api.ApiEndpoints;
import app.config.Config;
import app.privacy.v8.WebBridge;
import app.request.alt.AltServiceFactory;
import app.util.PictureUtil;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.widget.web.MQWebLayout;

/**
 * 网页浏览页面
 */
public class WebPageActivity extends BaseActivity {

    @MQBindElement(R.id.xrefreshview_footer_content)
    MQElement webLayout;

    WebBridge jsBridge;

    /**
     * Holds the title passed at start; when it is non-blank, the page's own title never replaces
     * the nav bar title.
     */
    String title = "";

    public MQElement getWebLayout() {
        return webLayout;
    }

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.adapter_article_list;
    }

    /**
     * The last url given to href. Pull-to-refresh reloads this field rather than the start url, so
     * after in-page navigation a refresh reloads the current page.
     */
    String url = "";

    /**
     * Pull down and pull up are enabled, with load-more not silent, unless the url carries
     * disablePull=1. For example, "…?disablePull=1" turns both off and sets load-more to silent,
     * while "…?disablePull=0" or a url without the parameter keeps them on. A null url also turns
     * them off.
     */
    void enablePull(){

        if(this.url!=null){

            Map<String, String> params = $.util().url().params(url);

            if(!params.containsKey("disablePull")||!params.get("disablePull").equals("1")) {

                webLayout.toView(MQWebLayout.class).setEnableScrollPullDown(true);
                webLayout.toView(MQWebLayout.class).setEnableScrollPullUp(true);
                webLayout.toView(MQWebLayout.class).setSilenceLoadMore(false);
                return;
            }
        }

        webLayout.toView(MQWebLayout.class).setEnableScrollPullDown(false);
        webLayout.toView(MQWebLayout.class).setEnableScrollPullUp(false);
        webLayout.toView(MQWebLayout.class).setSilenceLoadMore(true);
    }

    void href(String url){

        this.url = url;

        //只有本应用服务器的网页保留JS对象，加载其他网址后此WebView不再有JS对象
        if (!url.startsWith(ApiEndpoints.HOST + "/")) {
            webLayout.toView(MQWebLayout.class).getWebView().removeJavascriptInterface(Config.jsInterfaceName);
        }

        webLayout.webLoadUrl(url);

        //设置下拉刷新
        enablePull();

        //是否支持加载更多
        supportLoadMore(url);
    }

    /**
     * Hands the url to the app settings service instead of loading it in this WebView.
     */
    void open(String url){
        AltServiceFactory.create($).appSettings().openUrl(url);
    }

    /**
     * Load-more and auto-load are on only with enableloadmore=1; any other value, a missing
     * parameter or a null url turns both off.
     */
    void supportLoadMore(String url){
        if(url!=null){
            Map<String, String> params = $.util().url().params(url);

            //指定允许加载更多
            if(params.containsKey("enableloadmore")&&params.get("enableloadmore").equals("1")) {

                //显示加载更多
                webLayout.loadMoreEnable(true);

                //开启自动加载
                webLayout.toView(MQWebLayout.class).setAutoLoadMore(true);
                return;
            }
        }
        //关闭加载更多
        webLayout.loadMoreEnable(false);

        //关闭自动加载
        webLayout.toView(MQWebLayout.class).setAutoLoadMore(false);
    }

    /**
     * Clears the load-complete state before each load. The html is used only when the url is
     * blank; in that case the pull settings still follow the stored url field.
     */
    void refreshUrl(String url,String html){
        //重置加载完成状态
        webLayout.toView(MQWebLayout.class).setLoadComplete(false);

        if($.util().str().isNotBlank(url)){
            $.util().log().debug(WebPageActivity.class,"current web view url = "+url);
            href(url);
        }
        else{
            //设置下拉刷新
            enablePull();

            webLayout.webLoadHtml(html);
        }
    }

    @Override
    protected void onInit() {

        //显示导航栏
        showNavBar();
        showNavBarLeftButton(com.valsanor.gtedu.R.mipmap.nav_icon_download_dark, new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                finish();
            }
        });

        //创建手机端JS对象
        jsBridge = AltServiceFactory.create($).webBridge();

        Intent intent = getIntent();
        String url = intent.getStringExtra("STRING_EXTRA_URL");
        String html = intent.getStringExtra("STRING_EXTRA_HTML");
        String title = intent.getStringExtra("STRING_EXTRA_TITLE");

        this.title = title;

        // The field keeps the full title for the blank check in the load-finish listener, while
        // the nav bar gets the result of cut with 26.
        title = $.util().str().cut(title,26);

        setNavBarTitle(title);

        MQWebLayout mqWebLayout = webLayout.toView(MQWebLayout.class);

        mqWebLayout.getProgress().visible(View.GONE);

        mqWebLayout.setRefreshEnable(true);

        this.url = url;

        mqWebLayout.setOnPullRefreshListener(new MQWebLayout.MQOnPullRefreshListener() {

            // Load-more calls the page's loadData(false) JavaScript function instead of loading a
            // url, so it relies on the page defining that function.
            @Override
            public void onLoadMore(boolean loadCompete) {
                webLayout.webLoadUrl("javascript:loadData(false);");
            }

            @Override
            public void onRefresh() {
                //重新刷新URL
                refreshUrl(WebPageActivity.this.url, html);
            }
        });

        //设置网页标题变化监听函数
        webLayout.webOnLoadFinishListener(new MQWebLayout.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(MQElement element) {

                // When the start title is blank, the nav bar follows the page's title after every
                // finished load.
                String title = webLayout.webTitle();

                if($.util().str().isBlank(WebPageActivity.this.title)){
                    title = $.util().str().cut(title,26);
                    setNavBarTitle(title);
                }
            }
        });

        webLayout.webOnCutImageListener(new MQWebLayout.OnCutImageListener() {
            @Override
            public void onFinish(Uri[] results) {
                //裁剪完成
                for(Uri path : results){
                    // Each cropped image Uri is resolved to a file path before PictureUtil saves
                    // it.
                    String realPath = $.util().file().path($.getContext(), path);
                    PictureUtil.save(realPath);
                }
            }
        });

        // Registered once before any load; href removes it when a page outside the host is loaded.
        mqWebLayout.getWebViewElement().webJSInterface(jsBridge, Config.jsInterfaceName);

        //监听WebView链接点动作
        webLayout.webViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only urls that pass vaild are intercepted and routed here. Any other url returns
                // false, so the WebView loads it itself and the url field and pull settings stay
                // unchanged.
                if($.util().url().vaild(url)){
                    //解析URL参数，并查询是否 openNewWindow=1 参数
                    Map<String, String> params = $.util().url().params(url);

                    //假如指定通过新窗口打开
                    if(params.containsKey("openNewWindow")&&params.get("openNewWindow").equals("1")){
                        open(url);
                    }
                    else
                        href(url);

                    //阻止打开网页操作
                    return true;
                }
                //其余网址走正常流程
                return false;
            }
        });

        refreshUrl(url,html);
    }

    //捕捉返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key on ACTION_DOWN, so the default back handling never runs and
        // webViewBack decides between going back and closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            webViewBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 监听返回按键动作
    public void webViewBack(){
        // Steps back through the WebView history while it has entries, and closes the activity
        // only when no earlier page is left.
        if(webLayout.webCanGoBack()){
            webLayout.webGoBack();
        }
        else{
            finish();
        }
    }
}
