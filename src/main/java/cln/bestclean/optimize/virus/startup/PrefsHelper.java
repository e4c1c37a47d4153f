/*
 * Stores each flag beside an expiry timestamp in the private prefs_helper file; getBoolean
 * compares the clock with that timestamp before reading the flag.
 */
package cln.bestclean.optimize.virus.startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags that hold for a while: a value put with a number of minutes reads as the default again
 * once those minutes have passed.
 */
public class PrefsHelper {
    private static final String EXPIRY_SUFFIX = "_expires_at";
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("prefs_helper", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context) {
        // Builds a new wrapper on each call, over the application context's preferences.
        return new PrefsHelper(context.getApplicationContext());
    }

    public boolean getBoolean(String key, boolean defValue) {
        // A key with no stored expiry never expires.
        long expiresAt = prefs.getLong(key + EXPIRY_SUFFIX, Long.MAX_VALUE);
        if (System.currentTimeMillis() >= expiresAt) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value, int minutes) {
        // Long arithmetic avoids int overflow: 30 minutes set at time t expire at t + 1,800,000
        // ms, and 0 minutes reads as the default at once.
        prefs.edit().putBoolean(key, value)
                .putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + minutes * 60000L)
                .commit();
    }
}
