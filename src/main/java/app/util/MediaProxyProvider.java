/*
 * Hands every caller one shared instance whose getProxyUrl returns the address unchanged, so
 * players load straight from it.
 */
package app.util;

import android.content.Context;

/**
 * The video cache proxy the players load through. No caching proxy runs in this build, so it hands
 * back the address it is given and the player loads it directly.
 */
public class MediaProxyProvider {

    private static MediaProxyProvider proxy;

    public static MediaProxyProvider getProxy(Context context) {
        // The context is never used; the first call creates the shared instance and later calls
        // return it.
        if (proxy == null) {
            proxy = new MediaProxyProvider();
        }
        return proxy;
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
