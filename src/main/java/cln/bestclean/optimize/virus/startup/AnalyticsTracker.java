/*
 * Singleton whose every method ends in one Log.i call under the tag AnalyticsTracker. The logEvent
 * and trackEvent overloads forward to sendEvent, so all three names write the same category/action
 * or category/action/label line.
 */
package cln.bestclean.optimize.virus.startup;

import android.content.Context;
import android.util.Log;

/**
 * The app's analytics tracker, a stand-in for the analytics service, which can't be had here: each
 * event and screen view only goes to the Android log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is not
     * kept.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void sendEvent(String category, String action) {
        // Example: sendEvent("scan", "start") logs scan/start.
        Log.i(TAG, category + "/" + action);
    }

    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, category + "/" + action + "/" + label);
    }

    public void logEvent(String category, String action) {
        sendEvent(category, action);
    }

    public void logEvent(String category, String action, String label) {
        sendEvent(category, action, label);
    }

    public void trackEvent(String category, String action) {
        sendEvent(category, action);
    }

    public void trackEvent(String category, String action, String label) {
        sendEvent(category, action, label);
    }

    public void logScreen(String category, String screen) {
        // Screen views get a "screen " prefix so they can be told apart from events in the log.
        Log.i(TAG, "screen " + category + "/" + screen);
    }
}
