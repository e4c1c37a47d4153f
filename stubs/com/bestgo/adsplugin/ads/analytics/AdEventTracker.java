/*
 * Stand-in for the ads SDK's event tracker (com.bestgo.adsplugin), which is not served anywhere.
 * It sends nothing: each event goes to the Android log.
 */
package com.bestgo.adsplugin.ads.analytics;

import android.content.Context;
import android.util.Log;

public class AdEventTracker {
    private static final AdEventTracker INSTANCE = new AdEventTracker();

    public static AdEventTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String category, String action, String label) {
        Log.d("AdEventTracker", category + "/" + action + "/" + label);
    }
}
