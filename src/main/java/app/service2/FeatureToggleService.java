/*
 * Loads course detail with a cache-first, network-second pattern. Each reply carries a boolean
 * flag through replyObjectFlagged. The login state chooses the URL format and the fetch path. A
 * logged-in user goes through getPersisting, and the flag marks whether the reply is the first one
 * the callback receives. For anonymous users, every reply is flagged true, and successful network
 * bodies are stored under the plain URL.
 */
package app.service2;

import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.LoginPresenter;
import app.contract.v7.ToggleContract;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;
import app.model.Course;
import app.response.v7.ApiResponse;
import app.privacy.api.v7.AppSettings;

public class FeatureToggleService extends RequestHelper implements ToggleContract {

  /**
   * Field initializers run after super(manager) returns, so this uses the manager left by
   * RequestHelper's constructor. The presenter is fetched once per instance.
   */
  LoginPresenter loginPresenter = ServiceFactory.create(manager).accountService();
  public FeatureToggleService(MQManager manager) {
    super(manager);
  }

  @Override
  public void loadCourse(String id, boolean isLoadCache, ApiCallback callback) {
    AppSettings settings = ServiceFactory.create(manager).appSettings();
    if (this.loginPresenter.isLoggedIn()) {
      String persistUrl = manager.util().str().format(UrlConstants.COURSE_DETAIL_URL_PERSIST, id, manager.appVersion(), settings.getChannel());
      // This flag records whether a cached course was already delivered, so that the network reply
      // can be flagged for it.
      boolean cacheReplied = false;
      if (isLoadCache) {
        String cache = manager.prop(persistUrl, String.class);
        if (manager.util().str().isNotBlank(cache)) {
          app.model.ApiResponse result = app.model.ApiResponse.parse(manager, cache);
          if (result.isSuccess()) {
            replyObjectFlagged(callback, result.parseData(Course.class), true);
            cacheReplied = true;
          }
        }
      }
      // An effectively final copy is needed because the anonymous callback cannot capture a
      // reassigned local.
      boolean finalCacheReplied = cacheReplied;
      getPersisting(persistUrl, true, new ApiCallback() {
        @Override
        public void onResult(ApiResponse response) {
          if (response.isSuccess()) {
            app.model.ApiResponse result = response.parse(app.model.ApiResponse.class);
            if (result.isSuccess()) {
              // With a cache hit, the network reply is flagged false. With a miss or isLoadCache
              // false, it is flagged true.
              replyObjectFlagged(callback, result.parseData(Course.class),
                  !finalCacheReplied);
            } else {
              replyError(callback, result.getMessage());
            }
          } else {
            replyError(callback, response.getMessage());
          }
        }
      });
    } else {
      final String url = manager.util().str().format(UrlConstants.COURSE_DETAIL_URL, id, manager.appVersion(), settings.getChannel());
      // 非持久模式下总是先读缓存
      String cache = manager.prop(url, String.class);
      if (manager.util().str().isNotBlank(cache)) {
        app.model.ApiResponse result = app.model.ApiResponse.parse(manager, cache);
        if (result.isSuccess()) {
          replyObjectFlagged(callback, result.parseData(Course.class), true);
        }
      }
      manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
        @Override
        public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
          app.model.ApiResponse apiResult = app.model.ApiResponse.parse(manager, result.getResult());
          if (apiResult.isSuccess()) {
            manager.prop(url, result.getResult());
            // Both the cache reply and this one are flagged true, so on this path the flag does
            // not tell the callback which reply came first.
            replyObjectFlagged(callback, apiResult.parseData(Course.class), true);
          } else {
            replyError(callback, apiResult.getMessage());
          }
        }
        @Override
        public void onFailure(MQHttpRequestManager.MQHttpResult result) {
          // A transport failure yields an empty reply, which may follow a cached reply that was
          // already sent.
          replyEmpty(callback);
        }
      });
    }
  }
}
