/*
 * Forwards events, page views and API errors to EventLogger, but only while JsBridge.STATS_ENABLED
 * is set. It also classifies each home-screen visit as a new or returning user, comparing a date
 * string kept in AuthStoreApi against today's date.
 */
package app.service2;

import app.base.RequestHelper;
import app.base.ServiceFactory;
import app.bridge.JsBridge;
import app.contract.v7.StatContract;
import m.query.main.MQManager;
import app.privacy.api.v7.AuthStoreApi;
import analytics.EventLogger;

public class StatService extends RequestHelper implements StatContract {

  public StatService(MQManager manager) {
    super(manager);
  }

  @Override
  public void trackEvent(String id, String value) {
    if (JsBridge.STATS_ENABLED) {
      EventLogger.logEvent(manager.getContext(), id, value);
    }
  }

  @Override
  public void trackPage(String id, String value) {
    if (JsBridge.STATS_ENABLED) {
      EventLogger.logPage(manager.getContext(), id, value);
    }
  }

  @Override
  public void recordHomeVisit() {
    AuthStoreApi auth = ServiceFactory.create(manager).authStore();
    String lastVisitDate = auth.getOpenAppDate();
    // The date is formatted as year-month-day, so visits on the same calendar day compare equal.
    String today = manager.util().date().toString(manager.util().date().now(), "yyyy-MM-dd");
    // A blank stored date means a first visit. A different date means a returning user's first
    // visit today. The same date records nothing.
    if (manager.util().str().isNotBlank(lastVisitDate)) {
      if (!lastVisitDate.equals(today)) {
        // 老用户
        trackPage("2", "进入首页");
        trackPage("4", "老用户进入首页");
        // The date is saved even when statistics are disabled, because the enable check sits
        // inside trackPage.
        auth.setOpenAppDate(today);
      }
    } else {
      // 新用户
      trackPage("2", "进入首页");
      trackPage("3", "新用户进入首页");
      auth.setOpenAppDate(today);
    }
  }

  @Override
  public void trackError(String apiId, String errorMsg) {
    if (JsBridge.STATS_ENABLED) {
      EventLogger.logStat(manager.getContext(), apiId, errorMsg);
    }
  }
}
