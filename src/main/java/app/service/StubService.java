/*
 * Implements ToggleCallback with fixed behavior and no state: isEnabled never varies and onReset
 * has no effect.
 */
package app.service;

import m.query.main.MQManager;
import app.callback.ToggleCallback;
import app.base.BaseService;

/**
 * 占位服务：{@link ToggleCallback} 的默认实现。
 */
public class StubService extends BaseService implements ToggleCallback {

    public StubService(MQManager manager) {
        super(manager);
    }

    /**
     * 始终返回 true。
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * 空实现。
     */
    @Override
    public void onReset() {
    }
}
