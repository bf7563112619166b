/*
 * Declares the same stored values as the v7 AuthStoreApi, in another order, for the v8 stack.
 */
package app.privacy.api.v8;

import app.model.UserAuth;

/**
 * Values kept on the device: session, rating flag, open date and time (v8).
 */
public interface AuthStoreApi {
    boolean isAppStoreRated();

    void setAppStoreRated(boolean rated);

    void saveAuthResult(UserAuth authResult);

    void clearAuthResult();

    long getOpenTime();

    String getOpenAppDate();

    UserAuth getAuthResult();

    void setOpenAppDate(String date);
}
