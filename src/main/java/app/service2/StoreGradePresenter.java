/*
 * Loads task lists and completes tasks by key through the RequestHelper get helper. fetchProducts
 * fills the list type into TASKS_URL and replies a list of Mission. It removes the "store_grade"
 * entry unless the stored config allows it. completeRatingTask and ShareListener both go through
 * completeTask, which replies only the server message.
 */
package app.service2;

import java.util.List;

import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.constants.UrlConstants;
import app.contract.v7.TaskService;
import app.model.Mission;
import app.model.AppConfig;
import app.response.v7.ApiResponse;
import m.query.main.MQManager;

public class StoreGradePresenter extends RequestHelper implements TaskService {
    public StoreGradePresenter(MQManager mq) {
        super(mq);
    }

    @Override
    public void loadDailyTasks(ApiCallback callback) {
        // Type 1 is filled into TASKS_URL for the daily tasks. loadNewUserTasks uses 3.
        this.fetchProducts(1, callback);
    }

    /**
     * 根据指定的类型查询充值列表
     * @param type 类型
     * @param callback 查询对应的回调
     */
    void fetchProducts(int type, final ApiCallback callback) {
        // Type 1 gives daily tasks and type 3 gives new-user tasks.
        String url = manager.util().str().format(UrlConstants.TASKS_URL, type);
        get(url, new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // The outer check covers the transport result. The inner check covers the API
                // body's own success flag.
                if (response.isSuccess()) {
                    app.model.ApiResponse r = response.toObject(app.model.ApiResponse.class);
                    if (r.isSuccess()) {
                        List<Mission> items = r.parseList(Mission.class);
                        // 没有商店等级权限的用户不显示store_grade商品
                        AppConfig user = ServiceFactory.create(manager).appSettings().getConfig();
                        if (user == null || !user.isAppStoreReview()) {
                            Mission forRemove = null;
                            // The loop keeps the last match. With [A store_grade, B, C
                            // store_grade], only C is removed and A stays.
                            for (Mission item : items) {
                                if (item.getAction().equals("store_grade")) {
                                    forRemove = item;
                                }
                            }
                            if (forRemove != null) {
                                // This changes the list returned by parseList in place before it
                                // is replied.
                                items.remove(forRemove);
                            }
                        }
                        replyObject(callback, items);
                    } else {
                        replyError(callback, r.getMessage());
                    }
                } else {
                    replyError(callback, response.getError());
                }
            }
        });
    }

    @Override
    public void loadNewUserTasks(ApiCallback callback) {
        // Uses the same lookup as loadDailyTasks, with type 3.
        this.fetchProducts(3, callback);
    }

    /**
     * 查询商店等级信息
     * @param callback 要出来的回调
     */
    @Override
    public void completeRatingTask(ApiCallback callback) {
        // Uses the same call as completeTask, with the fixed key "store_grade".
        this.completeTask("store_grade", callback);
    }

    /**
     * 根据商品的key获得信息
     * @param key 商品键名
     * @param callback 获得到的信息回调
     */
    @Override
    public void completeTask(String key, final ApiCallback callback) {
        // On success only the server's message text is replied, with no task data. API failures
        // forward the server message, and transport failures forward response.getError().
        String url = manager.util().str().format(UrlConstants.DO_TASK_URL, key);
        get(url,new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.isSuccess()) {
                    app.model.ApiResponse r = response.toObject(app.model.ApiResponse.class);
                    if (r.isSuccess()) {
                        // 成功
                        replyMessage(callback, r.getMessage());
                    } else {
                        replyError(callback, r.getMessage());
                    }
                } else {
                    replyError(callback, response.getError());
                }
            }
        });
    }
}
