package app.account;

import app.request.alt.AltRequestHelper;
import m.query.main.MQManager;
import service.AdManager;

public class StubFeature extends AltRequestHelper implements AdManager {

    public StubFeature(MQManager $) {
        super($);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void release() {

    }
}
