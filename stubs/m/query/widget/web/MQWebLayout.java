// Stand-in for the m.query framework's m.query.widget.web.MQWebLayout, written from the project's calls:
// a pull-to-refresh layout holding a WebView and a progress bar; a finished page load ends the pull or load-more,
// and it reports page loads and picked images.
package m.query.widget.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.andview.refreshview.XRefreshView;

import m.query.main.MQElement;

public class MQWebLayout extends XRefreshView {

    public interface OnLoadFinishListener {
        void onLoadFinish(MQElement web);
    }

    public interface OnCutImageListener {
        void onFinish(Uri[] uris);
    }

    public interface MQOnPullRefreshListener {
        void onRefresh();

        void onLoadMore(boolean silent);
    }

    private final WebView webView;
    private final ProgressBar progressBar;
    private OnLoadFinishListener onLoadFinishListener;
    private OnCutImageListener onCutImageListener;
    private MQOnPullRefreshListener onPullRefreshListener;
    private int lastProgress = 100;

    public MQWebLayout(Context context) {
        this(context, null);
    }

    public MQWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density), Gravity.TOP));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100 && lastProgress < 100) {
                    // the page is in: the pull or load-more that asked for it is over
                    stopRefresh();
                    stopLoadMore();
                    if (onLoadFinishListener != null) {
                        onLoadFinishListener.onLoadFinish(new MQElement(webView));
                    }
                }
                lastProgress = newProgress;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                return pickImages(callback);
            }
        });
        setXRefreshViewListener(new XRefreshViewListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                if (onPullRefreshListener != null) {
                    onPullRefreshListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                if (onPullRefreshListener != null) {
                    onPullRefreshListener.onLoadMore(isSilence);
                }
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public MQElement getWebViewElement() {
        return new MQElement(webView);
    }

    public MQElement getProgress() {
        return new MQElement(progressBar);
    }

    public void setRefreshEnable(boolean enable) {
        setPullRefreshEnable(enable);
    }

    public void setOnPullRefreshListener(MQOnPullRefreshListener listener) {
        onPullRefreshListener = listener;
    }

    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        onLoadFinishListener = listener;
    }

    public void setOnCutImageListener(OnCutImageListener listener) {
        onCutImageListener = listener;
    }

    // The page asked for files: the images picked in the system picker go back to the page and to the listener.
    private boolean pickImages(ValueCallback<Uri[]> callback) {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        fragment.layout = this;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "mq_web_pick").commitAllowingStateLoss();
        return true;
    }

    public static class PickFragment extends Fragment {

        ValueCallback<Uri[]> callback;
        MQWebLayout layout;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, null), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Uri[] uris = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getClipData() != null) {
                    uris = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = data.getClipData().getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    uris = new Uri[]{data.getData()};
                }
            }
            callback.onReceiveValue(uris);
            if (uris != null && layout.onCutImageListener != null) {
                layout.onCutImageListener.onFinish(uris);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
