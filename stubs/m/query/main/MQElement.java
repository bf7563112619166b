// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.main;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import m.query.widget.base.MQNavBar;
import m.query.widget.web.MQWebLayout;

/**
 * Wraps one View; it is also a manager over that view (lookups, binding and inflation start from
 * the view).
 */
public class MQElement extends MQManager {

    private final View view;

    public MQElement(View view) {
        super(view == null ? null : view.getContext());
        this.view = view;
    }

    @Override
    View rootView() {
        return view;
    }

    @Override
    public MQElement element(int id) {
        View found = view == null ? null : view.findViewById(id);
        return found == null ? null : new MQElement(found);
    }

    // ---- values ----

    public String text() {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    public <T> T toView(Class<T> cls) {
        return cls.cast(view);
    }

    public View toView() {
        return view;
    }

    public RecyclerView toRecycleView() {
        return (RecyclerView) view;
    }

    public ImageView toImageView() {
        return (ImageView) view;
    }

    public TextView toTextView() {
        return (TextView) view;
    }

    public MQNavBar toNavBar() {
        return (MQNavBar) view;
    }

    public MQElement childAt(int index) {
        View child = ((ViewGroup) view).getChildAt(index);
        return child == null ? null : new MQElement(child);
    }

    public MQElement find(int id) {
        return element(id);
    }

    // ---- setters ----

    public MQElement text(String text) {
        ((TextView) view).setText(text);
        return this;
    }

    public MQElement visible(int visibility) {
        view.setVisibility(visibility);
        return this;
    }

    public MQElement click(final MQOnClickListener listener) {
        view.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(MQElement.this);
            }
        });
        return this;
    }

    public MQElement click() {
        view.performClick();
        return this;
    }

    public MQElement image(int resId) {
        ((ImageView) view).setImageResource(resId);
        return this;
    }

    public MQElement loadImage(String url) {
        Glide.with(view.getContext()).load(url).into((ImageView) view);
        return this;
    }

    public MQElement loadImageFadeIn(String url) {
        Glide.with(view.getContext()).load(url)
                .transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) view);
        return this;
    }

    private ViewGroup.LayoutParams params() {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    public MQElement height(int height) {
        ViewGroup.LayoutParams lp = params();
        lp.height = height;
        view.setLayoutParams(lp);
        return this;
    }

    public MQElement width(int width) {
        ViewGroup.LayoutParams lp = params();
        lp.width = width;
        view.setLayoutParams(lp);
        return this;
    }

    public MQElement marginTop(int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params();
        lp.topMargin = margin;
        view.setLayoutParams(lp);
        return this;
    }

    public MQElement marginBottom(int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params();
        lp.bottomMargin = margin;
        view.setLayoutParams(lp);
        return this;
    }

    public MQElement textColor(int color) {
        ((TextView) view).setTextColor(color);
        return this;
    }

    public MQElement textColorResId(int resId) {
        return textColor(ContextCompat.getColor(view.getContext(), resId));
    }

    public MQElement adjustViewBounds(boolean adjust) {
        ((ImageView) view).setAdjustViewBounds(adjust);
        return this;
    }

    public MQElement scaleType(ImageView.ScaleType scaleType) {
        ((ImageView) view).setScaleType(scaleType);
        return this;
    }

    public MQElement fadeIn(float alpha, int duration, MQAnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        return animateAlpha(0f, alpha, duration, listener);
    }

    public MQElement fadeOut(float alpha, int duration, MQAnimationListener listener) {
        return animateAlpha(1f, alpha, duration, listener);
    }

    private MQElement animateAlpha(float from, float to, int duration, final MQAnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) listener.onAnimationStart(MQElement.this, a);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (listener != null) listener.onAnimationEnd(MQElement.this, a);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) listener.onAnimationRepeat(MQElement.this, a);
            }
        });
        view.startAnimation(animation);
        return this;
    }

    public MQElement add(MQElement child) {
        ((ViewGroup) view).addView(child.toView());
        return this;
    }

    public MQElement removeAllChild() {
        ((ViewGroup) view).removeAllViews();
        return this;
    }

    // ---- web (the view is an MQWebLayout or a WebView) ----

    private WebView webView() {
        if (view instanceof MQWebLayout) {
            return ((MQWebLayout) view).getWebView();
        }
        return (WebView) view;
    }

    public MQElement webLoadHtml(String html) {
        webView().loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        return this;
    }

    public MQElement webLoadUrl(String url) {
        webView().loadUrl(url);
        return this;
    }

    public MQElement webResponsive() {
        WebSettings settings = webView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return this;
    }

    public MQElement webJSInterface(Object bridge, String name) {
        webView().getSettings().setJavaScriptEnabled(true);
        webView().addJavascriptInterface(bridge, name);
        return this;
    }

    public MQElement webOnLoadFinishListener(MQWebLayout.OnLoadFinishListener listener) {
        ((MQWebLayout) view).setOnLoadFinishListener(listener);
        return this;
    }

    public MQElement webOnCutImageListener(MQWebLayout.OnCutImageListener listener) {
        ((MQWebLayout) view).setOnCutImageListener(listener);
        return this;
    }

    public MQElement webViewClient(WebViewClient client) {
        webView().setWebViewClient(client);
        return this;
    }

    public MQElement webGoBack() {
        webView().goBack();
        return this;
    }

    public boolean webCanGoBack() {
        return webView().canGoBack();
    }

    public String webTitle() {
        return webView().getTitle();
    }

    // ---- refresh (the view is an XRefreshView) ----

    public MQElement refreshStop() {
        if (view instanceof XRefreshView) {
            ((XRefreshView) view).stopRefresh();
        }
        return this;
    }

    public MQElement refreshLoadMoreStop() {
        if (view instanceof XRefreshView) {
            ((XRefreshView) view).stopLoadMore();
        }
        return this;
    }

    public MQElement loadMoreEnable(boolean enable) {
        if (view instanceof XRefreshView) {
            ((XRefreshView) view).setPullLoadEnable(enable);
        }
        return this;
    }

    public interface MQOnClickListener {
        void onClick(MQElement element);
    }

    public interface MQAnimationListener {
        void onAnimationStart(MQElement element, Animation animation);

        void onAnimationEnd(MQElement element, Animation animation);

        void onAnimationRepeat(MQElement element, Animation animation);
    }
}
