/*
 * Loads a Course for a given id and answers through a ResponseCallback: first from a stored copy
 * when asked, then from the network. Logged-in users get a different endpoint that goes through
 * the inherited getPersisting helper. Other users get a plain $.get, and a successful body is
 * stored under the URL. A stored entry and a network body both pass through ApiResponse.parse, so
 * a stored entry is only replayed if it still reads as a success. The callback can therefore fire
 * twice: once from storage, then once from the network.
 */
package app.account;

import app.model.ApiResponse;
import app.model.Course;
import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.api.ApiEndpoints;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.contract.v8.AccountService;
import app.contract.v8.SwitchApi;
import app.privacy.api.v8.AppConfig;

public class ConfigLoader extends AltRequestHelper implements SwitchApi {

    /**
     * Account service resolved once at construction; loadCourse asks it on every call whether the
     * user is logged in, so the branch taken follows the current login state.
     */
    AccountService settings;

    public ConfigLoader(MQManager $) {
        super($);
        settings = AltServiceFactory.create($).accountService();
    }


    @Override
    public void loadCourse(String courseId, boolean cached, final ResponseCallback callback) {
        AppConfig appConfig = AltServiceFactory.create($).appSettings();
        if (settings.isLoggedIn()) {
            final String url = $.util().str().format(ApiEndpoints.COURSE_LOGGED_IN_URL, courseId, $.appVersion(), appConfig.getChannel());

            // Set only when a stored copy was actually replied; a blank or failed entry leaves it
            // false. Exactly one reply carries a true flag: the cached one if it was sent,
            // otherwise the network one.
            boolean cacheReplied = false;
            if (cached) {
                String cacheData = $.prop(url, String.class);
                if ($.util().str().isNotBlank(cacheData)) {
                    ApiResponse result = ApiResponse.parse($, cacheData);
                    if (result.isSuccess()) {
                        ConfigLoader.this.replyObjectFlagged(callback, result.parseData(Course.class), true);
                        cacheReplied = true;
                    }
                }
            }

            // Copied into a final local so the anonymous callback below can read it.
            final boolean repliedFromCache = cacheReplied;
            getPersisting(url, true, new ResponseCallback() {
                @Override
                public void onResult(Response response) {
                    if (response.isSuccess()) {
                        ApiResponse result = response.parse(ApiResponse.class);
                        if (result.isSuccess()) {
                            ConfigLoader.this.replyObjectFlagged(callback, result.parseData(Course.class), !repliedFromCache);
                        } else {
                            ConfigLoader.this.replyError(callback, result.getMessage());
                        }
                    } else {
                        ConfigLoader.this.replyError(callback, response.getError());
                    }
                }
            });
        } else {
            final String url = $.util().str().format(ApiEndpoints.COURSE_URL, courseId, $.appVersion(), appConfig.getChannel());
            final String cacheData = $.prop(url, String.class);
            boolean cacheReplied = false;
            if (cached && $.util().str().isNotBlank(cacheData)) {
                ApiResponse result = ApiResponse.parse($, cacheData);
                if (result.isSuccess()) {
                    ConfigLoader.this.replyObjectFlagged(callback, result.parseData(Course.class), true);
                    cacheReplied = true;
                }
            }
            final boolean repliedFromCache = cacheReplied;

            $.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
                @Override
                public void onSuccess(MQHttpRequestManager.MQHttpResult d) {
                    ApiResponse result = ApiResponse.parse($, d.getResult());
                    if (result.isSuccess()) {
                        // Only a body that parses as success is stored, so an error response never
                        // overwrites the stored copy.
                        $.prop(url, d.getResult());
                        ConfigLoader.this.replyObjectFlagged(callback, result.parseData(Course.class), !repliedFromCache);
                    } else {
                        ConfigLoader.this.replyError(callback, result.getMessage());
                    }
                }

                @Override
                public void onFailure(MQHttpRequestManager.MQHttpResult d) {
                    // A transport failure answers with replyEmpty rather than an error, even when
                    // a cached course was already sent on this callback.
                    ConfigLoader.this.replyEmpty(callback);
                }
            });
        }
    }

}
