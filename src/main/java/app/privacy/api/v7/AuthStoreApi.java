/*
 * Declares the locally kept values: the saved UserAuth with save, clear and get, the rating flag,
 * the open time as a long and the last open date as a String.
 */
package app.privacy.api.v7;

import app.model.UserAuth;

/**
 * Local account state: saved sign-in, app-store rating flag and open dates.
 */
public interface AuthStoreApi {
    boolean isAppStoreRated();

    void setAppStoreRated(boolean rated);

    void saveAuthResult(UserAuth authResult);

    void clearAuthResult();

    UserAuth getAuthResult();

    long getOpenTime();

    String getOpenAppDate();

    void setOpenAppDate(String date);
}
