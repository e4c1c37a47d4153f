/*
 * Stand-in for the stats SDK (com.appstats.sdk), which is not served anywhere.
 * It sends nothing: each event goes to the Android log.
 */
package com.appstats.sdk.core;

import android.content.Context;
import android.util.Log;

public class AppStatsUtil {
    public static void onEvent(Context context, String event) {
        Log.d("AppStatsUtil", event);
    }
}
