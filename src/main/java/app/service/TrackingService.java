/*
 * Forwards event, stat and page calls to the matching EventLogger method. It also counts the first
 * home page visit of each day, using a date string kept in the auth store.
 */
package app.service;

import m.query.main.MQManager;

import analytics.EventLogger;
import app.config.DebugFlags;
import app.base.BaseService;
import app.base.ServiceFactory;
import app.privacy.api.v7.AuthStoreApi;
import app.callback.ShareCallback;

/**
 * 数据统计埋点服务。
 *
 * 注意事项：
 * - 仅在 {@link DebugFlags#ENABLED} 为 true 时通过 {@link EventLogger} 上报事件。
 */
public class TrackingService extends BaseService implements ShareCallback {

    /**
     * 构造函数。
     *
     * 参数：
     * - manager：MQManager，上下文管理器。
     */
    public TrackingService(MQManager manager) {
        super(manager);

    }

    /**
     * 每天首次进入首页时上报一次，区分新老用户。
     */
    @Override
    public void onCancel() {
        AuthStoreApi appState = ServiceFactory.create(manager).authStore();
        String last = appState.getOpenAppDate();
        // Dates are compared as yyyy-MM-dd strings, so a later visit on the same day returns
        // before reporting anything. A blank stored date marks a new user and reports codes 2 and
        // 3. Any other earlier date marks a returning user and reports codes 2 and 4.
        String today = manager.util().date().toString(manager.util().date().now(), "yyyy-MM-dd");
        if (manager.util().str().isNotBlank(last)) {
            if (last.equals(today)) {
                return;
            } else {
                onReport("2", "进入首页");
                onReport("4", "老用户进入首页");
            }
        } else {
            onReport("2", "进入首页");
            onReport("3", "新用户进入首页");
        }
        // The date is saved after reporting even when DebugFlags disables logging. A day counted
        // while logging is off is therefore never reported later.
        appState.setOpenAppDate(today);
    }

    @Override
    public void onCopy(String key, String value) {
        if (DebugFlags.ENABLED) {
            EventLogger.logEvent(manager.getContext(),key,value);
        }
    }

    @Override
    public void onReport(String key, String value) {
        if (DebugFlags.ENABLED) {
            EventLogger.logStat(manager.getContext(),key,value);
        }
    }

    @Override
    public void onOpen(String key, String value) {
        if (DebugFlags.ENABLED) {
            EventLogger.logPage(manager.getContext(), key, value);
        }
    }


}
