/*
 * Persists sign-in state and a few app flags in the manager's prop store, under fixed property
 * names. getAuthResult reads the saved UserAuth back and attaches the manager to it. getKey
 * consults that same result to scope per-user keys. As a result, only the open-app date is stored
 * under the current user's uid, while the auth result, open time and rating flag use unscoped
 * keys.
 */
package app.privacy.v8;

import app.request.alt.AltRequestHelper;

import app.model.UserAuth;
import app.privacy.api.v8.AuthStoreApi;

import m.query.main.MQManager;

public class AuthStore extends AltRequestHelper implements AuthStoreApi {

    public AuthStore(MQManager $) {
        super($);
    }

    @Override
    public boolean isAppStoreRated() {
        Boolean rate = $.prop("APP_PROP_APP_STORE_RATING",Boolean.class);
        // An unset flag reads as false, so a store never written reports not rated.
        return rate == null ? false : rate;
    }

    @Override
    public void setAppStoreRated(boolean rated) {
        $.prop("APP_PROP_APP_STORE_RATING",Boolean.valueOf(rated));
    }


    // When biz is set, the key is scoped to the signed-in user's id
    private String getKey(String key, boolean biz) {
        // getAuthResult calls getKey with biz false, so this lookup cannot recurse. For example,
        // uid 42 turns "APP_PROP_OPEN_APP_DATE" into "APP_PROP_OPEN_APP_DATE_42". When nobody is
        // signed in, or the result has no user, the unscoped key is shared.
        if (biz) {
            UserAuth authResult = getAuthResult();
            if (authResult != null && authResult.getUser() != null) {
                return key + "_" + authResult.getUser().getUid();
            }
        }
        return key;
    }

    @Override
    public void saveAuthResult(UserAuth authResult) {
        $.prop(getKey("APP_PROP_CURRENT_AUTH_RESULT", false), authResult);
    }

    @Override
    public void clearAuthResult() {
        final String key = getKey("APP_PROP_CURRENT_AUTH_RESULT", false);
        // The existence check makes clearing an absent result a no-op.
        if ($.propExist(key)) {
            $.propRemove(key);
        }
    }

    @Override
    public long getOpenTime() {
        Long time = $.prop(getKey("APP_PROP_OPEN_TIME", false), Long.class);
        // A missing value reads as 0.
        return time == null ? 0 : time;
    }

    @Override
    public String getOpenAppDate() {
        final String key = getKey("APP_PROP_OPEN_APP_DATE",true);
        if ($.propExist(key)) {
            return $.prop(key,String.class);
        }
        // A missing date, including one stored under another user's uid, reads as an empty string.
        return "";
    }

    @Override
    public UserAuth getAuthResult() {
        UserAuth result = $.prop(getKey("APP_PROP_CURRENT_AUTH_RESULT", false), UserAuth.class);
        if (result != null) {
            // The attach step is skipped when nothing is stored, and callers then receive null.
            result.attach($);
        }
        return result;
    }

    @Override
    public void setOpenAppDate(String date) {
        $.prop(getKey("APP_PROP_OPEN_APP_DATE",true), date);
    }
}
