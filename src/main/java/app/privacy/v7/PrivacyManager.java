/*
 * Supplies app configuration, privacy pages, the store channel and runtime permissions to the rest
 * of the app. fetchConfig downloads the config once per process, keyed by app version and channel.
 * It keeps the result in a static field shared by every instance, so getConfig returns it without
 * a request until reload clears it. Privacy pages are read from assets with their name
 * placeholders filled in, then shown through openHtml on the service that ServiceFactory returns.
 * Permission results come back through a listener installed on the current activity before the
 * request is sent.
 */
package app.privacy.v7;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.valsanor.gtedu.R;

import app.activity.WebActivity;
import app.base.RequestHelper;
import app.base.ServiceFactory;

import app.privacy.api.v7.AppSettings;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.model.AppConfig;
import app.response.v7.ApiResponse;

import m.query.activity.MQActivity;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

public class PrivacyManager extends RequestHelper implements AppSettings {

    /**
     * Static, so one config serves all instances; null means not loaded yet, last fetch failed, or
     * cleared by reload.
     */
    private static AppConfig cachedConfig;

    public PrivacyManager(MQManager $) {
        super($);
    }



    @Override
    public void showUserPrivacy() {
        ServiceFactory.create($).appSettings().openHtml(getUserPrivacyHtml());
    }

    @Override
    public void reload(boolean ignoreCache, ApiCallback callback) {
        // Clearing first forces fetchConfig below to go to the network instead of replying from
        // the cache.
        if (ignoreCache) cachedConfig = null;
        fetchConfig(callback);
    }

    public String getAppPrivacyHtml() {
        // String.replace swaps every occurrence, so each {APPNAME} and {COMPANYNAME} in the asset
        // gets the string resource.
        return $.readAssetsFile("app_privacy.html").replace("{APPNAME}", $.stringResId(m.query.R.string.app_name)).replace("{COMPANYNAME}", $.stringResId(R.string.company_name));
    }

    public String getUserPrivacyHtml() {
        return $.readAssetsFile("user_privacy.html").replace("{APPNAME}", $.stringResId(m.query.R.string.app_name)).replace("{COMPANYNAME}", $.stringResId(R.string.company_name));
    }

    @Override
    public void fetchConfig(final ApiCallback callback) {
        // The field is read once into a local, so the branch test and the cached reply see the
        // same value.
        final AppConfig cache = PrivacyManager.cachedConfig;
        if (cache == null) {
            String channel = getChannel();
            String version = $.appVersion();
            // The version fills the first slot of the URL pattern and the channel the second.
            String url = $.util().str().format(UrlConstants.CONFIG_URL, version, channel);
            $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                    // On a transport failure the cache stays null, so the next call retries.
                    replyEmpty(callback);
                }

                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                    app.model.ApiResponse res = app.model.ApiResponse.parse($, result.getResult());
                    if (res.isSuccess()) {
                        cachedConfig = res.parseData(AppConfig.class);
                        // A successful reply with no parsable data still caches an empty
                        // AppConfig, so getConfig is non-null after any successful fetch.
                        if (cachedConfig == null) cachedConfig = new AppConfig($);
                        replyObject(callback,cachedConfig);
                    } else {
                        replyError(callback,res.getMessage());
                    }
                }
            });
        } else {
            replyObject(callback,cache);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, final ApiCallback callback) {
        // The listener is installed before asking, so the result has somewhere to go. It reacts
        // only to request code 100, which matches the request below, and judges by the first grant
        // result alone. An empty or null result array is reported as a failure.
        $.getActivity(MQActivity.class).setActivityRequestPermissionsResult(new MQActivity.MQOnActivityRequestPermissionsResult() {
            @Override
            public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == 100) {
                    if (grantResults != null && grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            callback.onResult(ApiResponse.success());
                        } else {
                            callback.onResult(ApiResponse.failure("被拒绝"));
                        }
                    } else {
                        callback.onResult(ApiResponse.failure("未知操作"));
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            $.requestPermission(permissions, 100);
        } else {
            // Below Android 6.0 permissions are granted at install, so success is reported at
            // once.
            callback.onResult(ApiResponse.success());
        }
    }


    @Override
    public void openHtml(String html) {
        Intent intent = new Intent($.getContext(), WebActivity.class);
        intent.putExtra("STRING_EXTRA_HTML", html);
        $.getActivity().startActivity(intent);
    }

    @Override
    public AppConfig getConfig() {
        return PrivacyManager.cachedConfig;
    }

    @Override
    public void openUrl(String url) {
        Intent intent = new Intent($.getContext(), WebActivity.class);
        intent.putExtra("STRING_EXTRA_URL", url);
        $.getActivity().startActivity(intent);
    }

    @Override
    public void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // An implicit VIEW intent, so the system picks the app that opens the address.
        $.startActivity(intent);
    }

    @Override
    public String getChannel() {
        String channel = $.metaDataApplication("APPSTORE_CHANNEL");
        // If the manifest value still holds the literal placeholder, no channel was substituted,
        // and a fixed fallback name is returned.
        if (channel.equals("{APPSTORE_CHANNEL}")) {
            channel = "官网";
        }
        return channel;
    }

    @Override
    public void showAppPrivacy() {
        ServiceFactory.create($).appSettings().openHtml(getAppPrivacyHtml());
    }

}
