/*
 * Writes three kinds of usage records to the Android log at info level under one tag. Each record
 * is prefixed event, stat or page and followed by id and value; the Context argument is not read.
 */
package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Usage events of the app. No analytics service is bundled, so events go to the device log.
 */
public class EventLogger {

    static final String TAG = "EventLogger";

    public static void logEvent(Context context, String id, String value) {
        Log.i(TAG, "event " + id + " " + value);
    }

    public static void logStat(Context context, String id, String value) {
        Log.i(TAG, "stat " + id + " " + value);
    }

    public static void logPage(Context context, String id, String value) {
        Log.i(TAG, "page " + id + " " + value);
    }
}
