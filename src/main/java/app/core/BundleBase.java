/*
 * Lets a WeChat SDK reply be rebuilt from a Bundle and report its command type through a subclass
 * hook. Subclasses supply only getLayoutId. onCreate must run first, because the inherited reply
 * fields keep their defaults until fromBundle fills them.
 */
package app.core;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * A WeChat SDK reply read back from the Bundle it arrives in: onCreate fills errCode, errStr,
 * transaction and openId, and getLayoutId gives the reply's command type.
 */
public abstract class BundleBase extends BaseResp {

    public abstract int getLayoutId();

    public void onCreate(Bundle savedInstanceState) {
        fromBundle(savedInstanceState);
    }

    @Override
    public int getType() {
        return getLayoutId();
    }

    /**
     * Returns true without inspecting any field.
     */
    @Override
    public boolean checkArgs() {
        return true;
    }
}
