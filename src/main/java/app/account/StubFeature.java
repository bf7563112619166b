/*
 * Ad manager that reports itself enabled yet does nothing on load or release.
 */
package app.account;

import app.request.alt.AltRequestHelper;
import m.query.main.MQManager;
import app.contract.v8.AdManager;

public class StubFeature extends AltRequestHelper implements AdManager {

    public StubFeature(MQManager $) {
        super($);
    }

    /**
     * Returns true unconditionally, though enabling has no effect because load and release are
     * empty.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    // no ads are shown by this build
    @Override
    public void load() {

    }

    @Override
    public void release() {

    }
}
