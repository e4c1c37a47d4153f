/*
 * Singleton that writes each event as one Log.i line, category/action or category/action/label,
 * under the tag EventLogger, which is separate from AnalyticsTracker's tag.
 */
package cln.bestclean.optimize.virus.startup;

import android.content.Context;
import android.util.Log;

/**
 * The app's event log, a stand-in for the analytics service, which can't be had here: each event
 * only goes to the Android log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";
    private static EventLogger instance;

    /**
     * Synchronized lazy creation yields one instance; the context is not kept.
     */
    public static synchronized EventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void logEvent(String category, String action) {
        Log.i(TAG, category + "/" + action);
    }

    public void logEvent(String category, String action, String label) {
        Log.i(TAG, category + "/" + action + "/" + label);
    }
}
