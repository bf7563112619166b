/*
 * Declares the home banner load, answered through ApiCallback.
 */
package app.contract.v7;

import app.callback.v7.ApiCallback;

/**
 * Home banners.
 */
public interface CourseListContract {
    void loadBanners(ApiCallback callback);
}
