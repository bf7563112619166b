/*
 * Forwards page, event and stat records to EventLogger when Config.ANALYTICS_ENABLED is set, and
 * counts at most one home visit per calendar day.
 */
package app.account;

import app.request.alt.AltRequestHelper;
import app.request.alt.AltServiceFactory;
import app.config.Config;
import m.query.main.MQManager;
import app.privacy.api.v8.AuthStoreApi;
import app.contract.v8.StatsTracker;
import analytics.EventLogger;

/**
 * 打点
 */
public class VisitTracker extends AltRequestHelper implements StatsTracker {

    public VisitTracker(MQManager $) {
        super($);
    }

    @Override
    public void recordEvent(String func, String action) {
        if (Config.ANALYTICS_ENABLED)
            EventLogger.logEvent($.getContext(), func, action);
    }

    @Override
    public void recordStat(String key, String value) {
        if (Config.ANALYTICS_ENABLED)
            EventLogger.logStat($.getContext(), key, value);
    }


    /**
     * The last visit date is kept in the auth store as a yyyy-MM-dd string and compared by string
     * equality. If it equals today's string, the method returns without recording anything. A
     * different date records stats 2 and 4; a blank one records stats 2 and 3. Today's date is
     * then saved either way, even when analytics is off and recordStat logs nothing.
     */
    @Override
    public void trackHomeVisit() {
        AuthStoreApi settings = AltServiceFactory.create($).authStore();
        String lastVisitDate = settings.getOpenAppDate();
        String today = $.util().date().toString($.util().date().now(), "yyyy-MM-dd");

        if ($.util().str().isNotBlank(lastVisitDate)) {
            if (lastVisitDate.equals(today))
                return;

            recordStat("2", "进入首页");
            recordStat("4", "老用户进入首页");
        } else {
            recordStat("2", "进入首页");
            recordStat("3", "新用户进入首页");
        }

        settings.setOpenAppDate(today);
    }

    @Override
    public void recordPage(String className, String action) {
        if (Config.ANALYTICS_ENABLED)
            EventLogger.logPage($.getContext(), className, action);
    }

    // pages are logged when entered; leaving one records nothing
    @Override
    public void recordPageEnd(String className, String action) {
    }
}
