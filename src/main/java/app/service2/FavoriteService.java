package app.service2;

import app.base.RequestHelper;
import app.base.ServiceFactory;
import callback.ApiCallback;
import config.UrlConstants;
import contract.CollectService;
import contract.LoginPresenter;
import java.util.HashMap;
import m.query.main.MQManager;
import model.ApiResult;
import model.CourseBase;
import model.ResultPage;
import model.UserInfo;
import response.ApiResponse;
import storage.FavoriteStore;

public class FavoriteService extends RequestHelper implements CollectService {

  public FavoriteService(MQManager manager) {
    super(manager);
  }

  /**
   * Guests and calls with no user keep favorites in FavoriteStore. Signed-in users go through the
   * server instead.
   */
  @Override
  public void addFavorite(CourseBase base, ApiCallback callback) {
    UserInfo userInfo = ServiceFactory.create(manager).authService().getUserInfo();
    if (userInfo == null || userInfo.isGuest()) {
      // Duplicates are detected by course id. A second add replies with an error and leaves the
      // store unchanged.
      if (FavoriteStore.find(base.getId()) == null) {
        FavoriteStore.add(base.toFavorite());
        replyMessage(callback, "收藏成功，是时候学习心的技术了~");
      } else {
        replyError(callback, "无法重复收藏！");
      }
    } else {
      addFavoriteRemote(base.getId(), callback);
    }
  }

  /**
   * Public, so callers can skip the guest check. It still replies with an error when the presenter
   * reports no login.
   */
  public void addFavoriteRemote(String id, ApiCallback callback) {
    LoginPresenter presenter = ServiceFactory.create(manager).listService();
    if (presenter.isLoggedIn()) {
      // The server expects the course id under the post_id form key.
      HashMap<String, String> params = new HashMap<>();
      params.put("post_id", id);
      post(UrlConstants.ADD_FAVORITE_URL, params, new ApiCallback() {
        @Override
        public void onResult(ApiResponse response) {
          if (response.isSuccess()) {
            ApiResult result = response.parse(ApiResult.class);
            if (result.isOk()) {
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

  /**
   * Every branch removes the favorite; nothing here adds one.
   */
  @Override
  public void toggleFavorite(String id, ApiCallback callback) {
    UserInfo userInfo = ServiceFactory.create(manager).authService().getUserInfo();
    if (userInfo == null || userInfo.isGuest()) {
      // Local removal always reports success, even when the id was never stored.
      FavoriteStore.remove(id);
      replyMessage(callback, "已从收藏夹删除");
    } else {
      LoginPresenter presenter = ServiceFactory.create(manager).listService();
      if (presenter.isLoggedIn()) {
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", id);
        post(UrlConstants.REMOVE_FAVORITE_URL, params, new ApiCallback() {
          @Override
          public void onResult(ApiResponse response) {
            if (response.isSuccess()) {
              ApiResult result = response.parse(ApiResult.class);
              if (result.isOk()) {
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

  /**
   * Always asks the server, so local guest favorites are not part of this list.
   */
  @Override
  public void loadList(int page, int pageSize, ApiCallback callback) {
    get(manager.util().str().format(UrlConstants.FAVORITE_LIST_URL, page, pageSize), new ApiCallback() {
      @Override
      public void onResult(ApiResponse response) {
        if (response.isSuccess()) {
          ApiResult result = response.parse(ApiResult.class);
          if (result.isOk()) {
            replyObject(callback, result.getItems(ResultPage.class));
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
