/*
 * Declares the v7 app settings calls. getConfig and getChannel answer at once, while reload,
 * fetchConfig and requestPermissions answer through ApiCallback.
 */
package app.privacy.api.v7;

import app.callback.v7.ApiCallback;
import app.model.AppConfig;

/**
 * App configuration from the server, channel, privacy pages, web pages and permissions.
 */
public interface AppSettings {
    void showUserPrivacy();

    void showAppPrivacy();

    /**
     * Differs from fetchConfig in its signature only by the ignoreCache flag.
     */
    void reload(boolean ignoreCache, ApiCallback callback);

    void fetchConfig(ApiCallback callback);

    AppConfig getConfig();

    void requestPermissions(String[] permissions, ApiCallback callback);

    void openHtml(String html);

    void openUrl(String url);

    void openBrowser(String url);

    String getChannel();
}
