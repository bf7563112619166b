/*
 * Adds, removes and lists favorites. Both the add and remove paths pick their storage from the
 * AppConfig: a null config or review mode uses the local Favorite table, and any other case uses
 * authenticated server calls. The list loader always queries the server. Every remote reply passes
 * two checks, first the transport result and then the parsed body, before the callback hears
 * success or failure.
 */
package app.service2;

import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.CollectService;
import app.contract.v7.LoginPresenter;
import java.util.HashMap;
import m.query.main.MQManager;
import app.model.Post;
import app.model.PostItem;
import app.model.AppConfig;
import app.response.v7.ApiResponse;
import db.Favorite;

public class FavoriteService extends RequestHelper implements CollectService {

  public FavoriteService(MQManager manager) {
    super(manager);
  }

  @Override
  public void addFavorite(Post base, ApiCallback callback) {
    AppConfig userInfo = ServiceFactory.create(manager).appSettings().getConfig();
    // A null config is treated like review mode, so favorites still work locally before the config
    // arrives.
    if (userInfo == null || userInfo.isReview()) {
      // Duplicates are detected by post id. A second add of the same post gets an error reply, and
      // the table is not written.
      if (Favorite.find(base.getPostId()) == null) {
        Favorite.save(base.toFavorite());
        replyMessage(callback, "收藏成功，是时候学习心的技术了~");
      } else {
        replyError(callback, "无法重复收藏！");
      }
    } else {
      addFavoriteRemote(base.getPostId(), callback);
    }
  }

  /**
   * This method is public and skips the review check, so calling it directly always goes to the
   * server. It replies with an error when no user is logged in.
   */
  public void addFavoriteRemote(String id, ApiCallback callback) {
    LoginPresenter presenter = ServiceFactory.create(manager).accountService();
    if (presenter.isLoggedIn()) {
      HashMap<String, String> params = new HashMap<>();
      params.put("post_id", id);
      post(UrlConstants.ADD_FAVORITE_URL, params, new ApiCallback() {
        @Override
        public void onResult(ApiResponse response) {
          if (response.isSuccess()) {
            app.model.ApiResponse result = response.parse(app.model.ApiResponse.class);
            if (result.isSuccess()) {
              replyMessage(callback, result.getMessage());
            } else {
              replyError(callback, result.getMessage());
            }
          } else {
            replyError(callback, response.getMessage());
          }
        }
      });
    } else {
      replyError(callback, "请先登陆");
    }
  }

  @Override
  public void removeFavorite(String id, ApiCallback callback) {
    AppConfig userInfo = ServiceFactory.create(manager).appSettings().getConfig();
    if (userInfo == null || userInfo.isReview()) {
      // Local removal replies success whether or not the id was stored.
      Favorite.remove(id);
      replyMessage(callback, "已从收藏夹删除");
    } else {
      LoginPresenter presenter = ServiceFactory.create(manager).accountService();
      if (presenter.isLoggedIn()) {
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", id);
        post(UrlConstants.REMOVE_FAVORITE_URL, params, new ApiCallback() {
          @Override
          public void onResult(ApiResponse response) {
            if (response.isSuccess()) {
              app.model.ApiResponse result = response.parse(app.model.ApiResponse.class);
              if (result.isSuccess()) {
                replyMessage(callback, result.getMessage());
              } else {
                replyError(callback, result.getMessage());
              }
            } else {
              replyError(callback, response.getMessage());
            }
          }
        });
      } else {
        replyError(callback, "请先登陆");
      }
    }
  }

  @Override
  public void loadList(int page, int pageSize, ApiCallback callback) {
    get(manager.util().str().format(UrlConstants.FAVORITE_LIST_URL, page, pageSize), new ApiCallback() {
      @Override
      public void onResult(ApiResponse response) {
        if (response.isSuccess()) {
          app.model.ApiResponse result = response.parse(app.model.ApiResponse.class);
          if (result.isSuccess()) {
            replyObject(callback, result.parseList(PostItem.class));
          } else {
            replyError(callback, result.getMessage());
          }
        } else {
          replyError(callback, response.getMessage());
        }
      }
    });
  }
}
