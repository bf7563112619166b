/*
 * Loads articles, article lists and categories, and reports article hits. Each request goes out
 * through the shared MQManager inherited from RequestHelper. Most loaders first answer from a
 * string cached under the request URL, then fetch from the network. As a result, one callback can
 * get two replies: a cached one, then a fresh one or an error. Network bodies are stored back
 * under the same URL so that the next call can answer from the cache. Every result is routed to
 * the caller through replyObject, replyError or replyEmpty.
 */
package app.service2;

import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.ApiService;
import m.query.main.MQManager;
import m.query.manager.MQHttpRequestManager;
import app.model.Category;
import app.model.Post;
import app.response.v7.ApiResponse;
import app.privacy.api.v7.AppSettings;

/**
 * Serves article, article list and category lookups. Several loaders can answer one callback twice: first
 * from cache, then from the network.
 */
public class ConfigService extends RequestHelper implements ApiService {

  public ConfigService(MQManager manager) {
    super(manager);
  }

  @Override
  public void loadArticle(String id, boolean isLoadCache, ApiCallback callback) {
    // The settings channel, together with the app version and id, forms the URL, so each
    // combination has its own cache entry.
    AppSettings settings = ServiceFactory.create(manager).appSettings();
    final String url = manager.util().str().format(UrlConstants.ARTICLE_URL, id, manager.appVersion(), settings.getChannel());
    // The login state picks between two URL formats, so logged-in and anonymous readers never
    // share a cache key.
    if (ServiceFactory.create(manager).accountService().isLoggedIn()){
      final String persistUrl = manager.util().str().format(UrlConstants.ARTICLE_URL_PERSIST, id, manager.appVersion(), settings.getChannel());
      // A cached article is replied before the request starts, so the caller may see this one and
      // then a second reply from getPersisting.
      if (isLoadCache) {
        String cache = manager.prop(persistUrl, String.class);
        if (manager.util().str().isNotBlank(cache)) {
          app.model.ApiResponse result = app.model.ApiResponse.parse(manager, cache);
          if (result.isSuccess()) {
            replyObject(callback, result.parseData(Post.class));
          }
        }
      }
      // 加载新的
      getPersisting(persistUrl, true, new ApiCallback() {
        @Override
        public void onResult(ApiResponse response) {
          // Success is checked twice: first that the transport reply succeeded, then that the
          // parsed body reports success. Each level has its own error message.
          if (response.isSuccess()) {
            app.model.ApiResponse result = response.parse(app.model.ApiResponse.class);
            if (result.isSuccess()) {
                replyObject(callback, result.parseData(Post.class));
            } else {
              replyError(callback, result.getMessage());
            }
          } else {
            replyError(callback, response.getMessage());
          }
        }
      });

    } else {
      // This is the same cache-first step as the logged-in branch, but keyed by the plain article
      // URL.
      if (isLoadCache) {
        String cache = manager.prop(url, String.class);
        if (manager.util().str().isNotBlank(cache)) {
          app.model.ApiResponse result = app.model.ApiResponse.parse(manager, cache);
          if (result.isSuccess()) {
            replyObject(callback, result.parseData(Post.class));
          }
        }
      }
      // The anonymous path calls manager.get directly, so this method does the caching itself
      // rather than relying on getPersisting.
      manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
        @Override
        public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
          app.model.ApiResponse apiResult = app.model.ApiResponse.parse(manager, result.getResult());
          if (apiResult.isSuccess()) {
            // Only bodies that parse as successful are stored, so a failure reply never replaces a
            // good cached copy.
            manager.prop(url, result.getResult());
            replyObject(callback, apiResult.parseData(Post.class));
          } else {
            replyError(callback, apiResult.getMessage());
          }
        }

        @Override
        public void onFailure(MQHttpRequestManager.MQHttpResult result) {
          // A transport failure gives an empty reply, not an error, even if a cached article was
          // already delivered.
          replyEmpty(callback);
        }
      });
    }

  }

  @Override
  public void loadCategories(int id, ApiCallback callback) {
    // Categories are fetched with no cache read or write, so each call waits for the network.
    String url = manager.util().str().format(UrlConstants.CATEGORIES_URL, id);
    manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
      @Override
      public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
        app.model.ApiResponse apiResult = app.model.ApiResponse.parse(manager, result.getResult());
        if (apiResult.isSuccess()) {
          replyObject(callback, apiResult.parseList(Category.class));
        } else {
          replyError(callback, apiResult.getMessage());
        }
      }

      @Override
      public void onFailure(MQHttpRequestManager.MQHttpResult result) {
        replyEmpty(callback);
      }
    });
  }

  @Override
  public void loadArticles(String key, int page, ApiCallback callback) {
    // The URL carries the page and key, so each page of each list is cached separately. For
    // example, page 3 of one key never answers page 1 of another.
    String url = manager.util().str().format(UrlConstants.ARTICLE_LIST_URL, page, key);
    String cache = manager.prop(url, String.class);
    if (manager.util().str().isNotBlank(cache)) {
      app.model.ApiResponse result = app.model.ApiResponse.parse(manager, cache);
      if (result.isSuccess()) {
        replyObject(callback, result.parseList(Post.class));
      }
    }
    manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
      @Override
      public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
        app.model.ApiResponse apiResult = app.model.ApiResponse.parse(manager, result.getResult());
        if (apiResult.isSuccess()) {
          manager.prop(url, result.getResult());
          replyObject(callback, apiResult.parseList(Post.class));
        } else {
          replyError(callback, apiResult.getMessage());
        }
      }

      @Override
      public void onFailure(MQHttpRequestManager.MQHttpResult result) {
        replyEmpty(callback);
      }
    });
  }

  @Override
  public void loadArticlePage(String key, int page, int pageSize, ApiCallback callback) {
    String url = manager.util().str().format(UrlConstants.ARTICLE_PAGE_URL, page, pageSize, key);
    // Only the first page uses the cache. For page 2, the cache is skipped and the reply comes
    // from the network alone.
    if (page == 1) {
      String cache = manager.prop(url, String.class);
      if (manager.util().str().isNotBlank(cache)) {
        app.model.ApiResponse result = app.model.ApiResponse.parse(manager, cache);
        if (result.isSuccess()) {
          replyObject(callback, result.parseList(Post.class));
        }
      }
    }
    manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
      @Override
      public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
        app.model.ApiResponse apiResult = app.model.ApiResponse.parse(manager, result.getResult());
        if (apiResult.isSuccess()) {
          // The same page check guards the write, so later pages never fill the store.
          if (page == 1) {
            manager.prop(url, result.getResult());
          }
          replyObject(callback, apiResult.parseList(Post.class));
        } else {
          replyError(callback, apiResult.getMessage());
        }
      }

      @Override
      public void onFailure(MQHttpRequestManager.MQHttpResult result) {
        replyEmpty(callback);
      }
    });
  }

  @Override
  public void loadArticlesByType(String key, int type, int page, int pageSize, ApiCallback callback) {
    // Lists by type bypass the cache entirely.
    String url = manager.util().str().format(UrlConstants.ARTICLES_BY_TYPE_URL, type, page, pageSize, key);
    manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
      @Override
      public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
        app.model.ApiResponse apiResult = app.model.ApiResponse.parse(manager, result.getResult());
        if (apiResult.isSuccess()) {
          replyObject(callback, apiResult.parseList(Post.class));
        } else {
          replyError(callback, apiResult.getMessage());
        }
      }

      @Override
      public void onFailure(MQHttpRequestManager.MQHttpResult result) {
        replyEmpty(callback);
      }
    });
  }

  @Override
  public void reportHit(String postId) {
    // The hit is sent as a plain GET. Both listener bodies are empty, so neither success nor
    // failure reaches anyone.
    String url = manager.util().str().format(UrlConstants.ARTICLE_HIT_URL, postId);
    manager.get(url, new MQHttpRequestManager.MQHttpRequestListener() {
      @Override
      public void onSuccess(MQHttpRequestManager.MQHttpResult result) {
      }

      @Override
      public void onFailure(MQHttpRequestManager.MQHttpResult result) {
      }
    });
  }
}
