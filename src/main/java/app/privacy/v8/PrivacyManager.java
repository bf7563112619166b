/*
 * Supplies app configuration, privacy pages, store channel, device and client ids, and runtime
 * permissions to the rest of the app. fetchConfig downloads the config once, keyed by app version
 * and channel, and keeps it in a static field shared by every instance. getConfig then returns it
 * with no request until reload clears it. Privacy pages come from assets with their name
 * placeholders filled in and are shown through openHtml on the service from AltServiceFactory.
 * Permission results return through a listener installed on the current activity before the
 * request goes out.
 */
package app.privacy.v8;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.valsanor.gtedu.R;

import app.ui.WebPageActivity;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;

import app.api.ApiEndpoints;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.model.ApiResponse;
import app.model.AppConfig;

import m.query.activity.MQActivity;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;

public class PrivacyManager extends AltRequestHelper implements app.privacy.api.v8.AppConfig {

    /**
     * Static, so all instances share one config; null means not fetched yet, last fetch failed, or
     * cleared by reload.
     */
    private static AppConfig cachedConfig;

    public PrivacyManager(MQManager $) {
        super($);
    }

    @Override
    public void showUserPrivacy() {
        AltServiceFactory.create($).appSettings().openHtml(getUserPrivacyHtml());
    }

    public String getAppPrivacyHtml() {
        // String.replace swaps every occurrence, so each {APPNAME} and {COMPANYNAME} in the asset
        // is filled from string resources.
        return $.readAssetsFile("app_privacy.html").replace("{APPNAME}", $.stringResId(m.query.R.string.app_name)).replace("{COMPANYNAME}", $.stringResId(R.string.company_name));
    }

    public String getUserPrivacyHtml() {
        return $.readAssetsFile("user_privacy.html").replace("{APPNAME}", $.stringResId(m.query.R.string.app_name)).replace("{COMPANYNAME}", $.stringResId(R.string.company_name));
    }

    @Override
    public void reload(boolean ignoreCache, ResponseCallback callback) {
        // Clearing first makes fetchConfig below go to the network instead of replying from the
        // cache.
        if (ignoreCache) cachedConfig = null;
        fetchConfig(callback);
    }

    @Override
    public void fetchConfig(final ResponseCallback callback) {
        // The static field is read once into a local, so the null test and the cached reply agree.
        final AppConfig cache = PrivacyManager.cachedConfig;
        if (cache == null) {
            String channel = getChannel();
            String version = $.appVersion();
            // The version fills the pattern's first slot and the channel its second.
            String url = $.util().str().format(ApiEndpoints.CONFIG_URL, version, channel);
            $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onFailure(MQHttpRequestManager.MQHttpResult result) {
                    // A transport failure leaves the cache null, so the next call retries.
                    replyEmpty(callback);
                }

                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
                    ApiResponse res = ApiResponse.parse($, result.getResult());
                    if (res.isSuccess()) {
                        cachedConfig = res.parseData(AppConfig.class);
                        // A successful reply with no parsable data still caches an empty
                        // AppConfig, so getConfig is non-null after any successful fetch.
                        if (cachedConfig == null) cachedConfig = new AppConfig($);
                        replyObject(callback,cachedConfig);
                    } else {
                        // A server-reported error passes its message on and caches nothing.
                        replyError(callback,res.getMessage());
                    }
                }
            });
        } else {
            replyObject(callback,cache);
        }
    }


    @Override
    public void openHtml(String html) {
        android.content.Intent intent = new android.content.Intent($.getContext(), WebPageActivity.class);
        intent.putExtra("STRING_EXTRA_HTML", html);
        $.getActivity().startActivity(intent);
    }

    @Override
    public AppConfig getConfig() {
        // Null until a fetch has succeeded or after reload cleared it.
        return PrivacyManager.cachedConfig;
    }

    @Override
    public void openUrl(String url) {
        android.content.Intent intent = new android.content.Intent($.getContext(), WebPageActivity.class);
        // openHtml and openUrl start the same activity and differ only in the extra key they set.
        intent.putExtra("STRING_EXTRA_URL", url);
        $.getActivity().startActivity(intent);
    }

    @Override
    public void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        // An implicit VIEW intent, so the system picks the app that opens the address.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
        $.startActivity(intent);
    }

    @Override
    public String getChannel() {
        String channel = $.metaDataApplication("APPSTORE_CHANNEL");
        // A manifest value still holding the literal placeholder means no channel was substituted,
        // so a fixed fallback name is used.
        if (channel.equals("{APPSTORE_CHANNEL}")) {
            channel = "官网";
        }
        return channel;
    }


    @Override
    public String getDeviceId() {
        String id = Settings.Secure.getString($.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and callers then get an empty string instead.
        return id == null ? "" : id;
    }

    // the client is identified by its store channel, as in the detail URLs
    @Override
    public String getClientId() {
        return getChannel();
    }

    @Override
    public void requestPermissions(String[] permissions, final ResponseCallback callback) {
        // The listener is installed before asking, so the result has somewhere to land. It answers
        // only request code 100, which matches the request below, and looks at the first grant
        // result alone. A null or empty array reports failure.
        $.getActivity(MQActivity.class).setActivityRequestPermissionsResult(new MQActivity.MQOnActivityRequestPermissionsResult() {
            @Override
            public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == 100) {
                    if (grantResults != null && grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            callback.onResult(Response.success());
                        } else {
                            callback.onResult(Response.failure("被拒绝"));
                        }
                    } else {
                        callback.onResult(Response.failure("未知操作"));
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            $.requestPermission(permissions, 100);
        } else {
            // Below Android 6.0 permissions are granted at install, so success is reported
            // immediately.
            callback.onResult(Response.success());
        }
    }

    @Override
    public void showAppPrivacy() {
        AltServiceFactory.create($).appSettings().openHtml(getAppPrivacyHtml());
    }

}
