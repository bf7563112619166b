/*
 * Exposes methods marked @JavascriptInterface to the page in the in-app web view. These turn page
 * calls into app navigation or updates of the refresh layout. The page-state calls (loadDone,
 * loadError, loadSuccess and login) each register a listener under a fixed event name and then
 * fire that event, so the work runs in the event manager's listener rather than directly in the
 * bridge call. The header and footer helpers look up the current WebActivity and do nothing when
 * that lookup yields null. showImage unpacks a bar-separated address string for the image preview.
 */
package app.privacy.v7;

import android.webkit.JavascriptInterface;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.andview.refreshview.XRefreshViewHeader;

import app.activity.ArticleDetailActivity;
import app.activity.BaseActivity;
import app.activity.LessonHelper;
import app.activity.LoginHelper;
import app.activity.ResourceDetailActivity;
import app.activity.WebActivity;
import app.base.ServiceFactory;
import app.preview.ImagePreview;

import app.privacy.api.v7.AppSettings;

import java.util.ArrayList;

import m.query.main.MQManager;
import m.query.manager.MQEventManager;
import m.query.manager.MQJavaScriptManager;

public class WebBridge extends MQJavaScriptManager {

    /**
     * Java runs field initializers after super($) returns, so this service is looked up once per
     * bridge, at construction.
     */
    AppSettings privacyManager = ServiceFactory.create($).appSettings();

    public WebBridge(MQManager $) {
        super($);
    }

    @JavascriptInterface
    public void article(String article) {
        // The article string from the page is passed on unchanged.
        ArticleDetailActivity.startArticleDetail($.getActivity(BaseActivity.class), article);
    }

    void setFooterMessage(String message) {
        // Any failure while walking from the layout to the footer view is printed and swallowed,
        // so a missing view never reaches the page call.
        try {
            WebActivity activity = $.getActivity(WebActivity.class);
            if (activity != null) {
                activity.getWebLayout().toView(XRefreshView.class).getCustomFooterView(XRefreshViewFooter.class).setMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setHeaderMessage(String message) {
        // Same guard as the footer: a failed lookup of the header view is printed and ignored.
        try {
            WebActivity activity = $.getActivity(WebActivity.class);
            if (activity != null) {
                activity.getWebLayout().toView(XRefreshView.class).getCustomHeaderView(XRefreshViewHeader.class).setMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void file(String res) {
        ResourceDetailActivity.launch($.getActivity(BaseActivity.class), res);
    }

    @JavascriptInterface
    public void fireEvent(String option) {
        // The page's string is handed to the event manager unchanged, so the page can raise app
        // events by name.
        $.fireEvent(option);
    }

    void setErrorMessage(String message) {
        // The same text goes to both header and footer, so it shows whichever way the user was
        // refreshing.
        setHeaderMessage(message);
        setFooterMessage(message);
    }

    @JavascriptInterface
    public void lesson(String lesson) {
        LessonHelper.start($.getActivity(BaseActivity.class), lesson);
    }

    @JavascriptInterface
    public void loadDone() {
        // The listener is registered before the fire, so it exists when the event is raised; the
        // fire passes true as its second argument.
        $.setEvent("webview_load_done", new MQEventManager.MQEventListener() {
            @Override
            public void onEvent(MQEventManager.MQEventOption option) {
                WebActivity activity = $.getActivity(WebActivity.class);
                if (activity != null) {
                    activity.getWebLayout().refreshLoadMoreStop();
                }
            }
        });
        $.fireEvent("webview_load_done", true);
    }

    @JavascriptInterface
    public void loadError(final String message) {
        $.setEvent("webview_load_error", new MQEventManager.MQEventListener() {
            @Override
            public void onEvent(MQEventManager.MQEventOption option) {
                WebActivity activity = $.getActivity(WebActivity.class);
                if (activity != null) {
                    // Both load-more and pull-down refresh are stopped, because the error may end
                    // either one, before the message is shown.
                    activity.getWebLayout().refreshLoadMoreStop();
                    activity.getWebLayout().refreshStop();
                    setErrorMessage(message);
                }
            }
        });
        $.fireEvent("webview_load_error", true);
    }

    @JavascriptInterface
    public void loadSuccess() {
        $.setEvent("webview_load_success", new MQEventManager.MQEventListener() {
            @Override
            public void onEvent(MQEventManager.MQEventOption option) {
                WebActivity activity = $.getActivity(WebActivity.class);
                if (activity != null) {
                    activity.getWebLayout().refreshLoadMoreStop();
                }
            }
        });
        $.fireEvent("webview_load_success", true);
    }

    @JavascriptInterface
    public void login() {
        // Uses the same register-then-fire pattern as the load callbacks; the listener opens the
        // login flow on the current BaseActivity.
        $.setEvent("webview_login", new MQEventManager.MQEventListener() {
            @Override
            public void onEvent(MQEventManager.MQEventOption option) {
                LoginHelper.open($.getActivity(BaseActivity.class));
            }
        });
        $.fireEvent("webview_login", true);
    }

    @JavascriptInterface
    public void openUrlInApp(String url) {
        // Delegates to the service's openUrl instead of starting an activity here.
        privacyManager.openUrl(url);
    }

    @JavascriptInterface
    public void showImage(final String itemJson, int pos) {
        ArrayList<String> data = new ArrayList<>();

        // Image addresses arrive as one '|'-separated string
        String[] arr = itemJson.split("\\|");
        for (String part : arr) {
            data.add(part);
        }

        // pos is passed as given: with two images, pos 1 opens on the second, and the indicator
        // shows the position.
        new ImagePreview.Builder($.getActivity())
                .setImages(data)
                .setCurrentIndex(pos)
                .setShowIndicator(true)
                .show();
    }

}
