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
    public void getVipProducts(ApiCallback callback) {
        // Type 1 is filled into PRODUCT_LIST_URL for VIP products. getProducts uses 3.
        this.fetchProducts(1, callback);
    }

    /**
     * 根据指定的类型查询充值列表
     * @param type 类型
     * @param callback 查询对应的回调
     */
    void fetchProducts(int type, final ApiCallback callback) {
        String url = manager.util().str().format(UrlConstants.PRODUCT_LIST_URL, type);
        get(url, new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.isSuccess()) {
                    app.model.ApiResponse r = response.toObject(app.model.ApiResponse.class);
                    if (r.isSuccess()) {
                        List<Mission> items = r.parseList(Mission.class);
                        // 没有商店等级权限的用户不显示store_grade商品
                        AppConfig user = ServiceFactory.create(manager).appSettings().getConfig();
                        // A user whose info isn't loaded is treated as lacking store-grade access.
                        if (user == null || !user.isAppStoreReview()) {
                            Mission forRemove = null;
                            // The removal waits until the loop ends so the list isn't modified
                            // while it is being iterated. At most one item is removed, and each
                            // key must be non-null.
                            for (Mission item : items) {
                                if (item.getAction().equals("store_grade")) {
                                    forRemove = item;
                                }
                            }
                            if (forRemove != null) {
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
    public void getProducts(ApiCallback callback) {
        this.fetchProducts(3, callback);
    }

    /**
     * 查询商店等级信息
     * @param callback 要出来的回调
     */
    @Override
    public void getStoreGrade(ApiCallback callback) {
        // Uses the same key lookup as queryByKey, with the fixed key "store_grade".
        this.queryByKey("store_grade", callback);
    }

    /**
     * 根据商品的key获得信息
     * @param key 商品键名
     * @param callback 获得到的信息回调
     */
    @Override
    public void queryByKey(String key, final ApiCallback callback) {
        // On success only the server's message text is replied, with no product data. API failures
        // forward the server message, and transport failures forward response.getError().
        String url = manager.util().str().format(UrlConstants.PRODUCT_KEY_URL, key);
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
