/*
 * Gives process-wide access to one SharedPreferences file, named after the package plus
 * _preferences, through a lazily created singleton that reads and writes long and boolean values.
 * Writes use apply, so they are committed in the background.
 */
package cln.bestclean.optimize.virus.photo.lock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PreferenceHelper {

    private static SharedPreferences prefs;

	private static PreferenceHelper instance;

    private PreferenceHelper(@NonNull Context context) {
        if (prefs == null) {
            // The application context is used so that the static field never holds the caller's
            // context, which may be an Activity.
            prefs = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName()
                            + "_preferences", Context.MODE_PRIVATE);
        }
    }

    public static PreferenceHelper getInstance(@NonNull Context context) {
        if (null == instance) {
            instance = new PreferenceHelper(context);
        }

        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
