/*
 * Declares the v8 app settings, which add device and client ids to the v7 set.
 */
package app.privacy.api.v8;

import app.callback.v8.ResponseCallback;

/**
 * App settings: server config, channel, privacy pages, web pages and permissions (v8).
 */
public interface AppConfig {
    void showUserPrivacy();

    void showAppPrivacy();

    void reload(boolean ignoreCache, ResponseCallback callback);

    void fetchConfig(ResponseCallback callback);

    void openHtml(String html);

    /**
     * Uses the full name because this interface is itself called AppConfig; a plain AppConfig here
     * would mean the interface, not the model.
     */
    app.model.AppConfig getConfig();

    void openUrl(String url);

    void openBrowser(String url);

    String getChannel();

    String getDeviceId();

    String getClientId();

    void requestPermissions(String[] permissions, ResponseCallback callback);
}
