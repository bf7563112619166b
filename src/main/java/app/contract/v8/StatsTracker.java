/*
 * Declares v8 analytics calls, none of which returns a result; recordPage and recordPageEnd take
 * the page's class name.
 */
package app.contract.v8;

/**
 * Analytics (v8).
 */
public interface StatsTracker {
    void recordEvent(String func, String action);

    void recordStat(String key, String value);

    void trackHomeVisit();

    void recordPage(String className, String action);

    void recordPageEnd(String className, String action);
}
