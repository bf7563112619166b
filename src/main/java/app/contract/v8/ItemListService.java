/*
 * Declares the v8 home banner load.
 */
package app.contract.v8;

import app.callback.v8.ResponseCallback;

/**
 * Home banners (v8).
 */
public interface ItemListService {
    void loadHomeBanners(ResponseCallback callback);
}
