package app.privacy.v7;

import app.base.RequestHelper;

import app.api.AuthStoreApi;
import app.entity.AuthResult;

import m.query.main.MQManager;

public class AuthStore extends RequestHelper implements AuthStoreApi {

    public AuthStore(MQManager $) {
        super($);
    }

    @Override
    public boolean isAppStoreRated() {
        Boolean rate = $.prop("APP_PROP_APP_STORE_RATING",Boolean.class);
        return rate == null ? false : rate;
    }

    @Override
    public void setAppStoreRated(boolean rated) {
        $.prop("APP_PROP_APP_STORE_RATING",Boolean.valueOf(rated));
    }


    // When biz is set, the key is scoped to the signed-in user's id
    private String getKey(String key, boolean biz) {
        if (biz) {
            AuthResult authResult = getAuthResult();
            if (authResult != null && authResult.getUser() != null) {
                return key + "_" + authResult.getUser().getId();
            }
        }
        return key;
    }

    @Override
    public void saveAuthResult(AuthResult authResult) {
        $.prop(getKey("APP_PROP_CURRENT_AUTH_RESULT", false), authResult);
    }

    @Override
    public void clearAuthResult() {
        final String key = getKey("APP_PROP_CURRENT_AUTH_RESULT", false);
        if ($.propExist(key)) {
            $.propRemove(key);
        }
    }

    @Override
    public long getOpenTime() {
        Long time = $.prop(getKey("APP_PROP_OPEN_TIME", false), Long.class);
        return time == null ? 0 : time;
    }

    @Override
    public String getOpenAppDate() {
        final String key = getKey("APP_PROP_OPEN_APP_DATE",true);
        if ($.propExist(key)) {
            return $.prop(key,String.class);
        }
        return "";
    }

    @Override
    public AuthResult getAuthResult() {
        AuthResult result = $.prop(getKey("APP_PROP_CURRENT_AUTH_RESULT", false), AuthResult.class);
        if (result != null) {
            result.attach($);
        }
        return result;
    }

    @Override
    public void setOpenAppDate(String date) {
        $.prop(getKey("APP_PROP_OPEN_APP_DATE",true), date);
    }
}
