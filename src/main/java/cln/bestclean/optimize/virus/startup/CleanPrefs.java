/*
 * Static read and write helpers for three values in the SharedPreferences file "antivirus_shared":
 * the last clean time as text, the same time as milliseconds, and the show_five_dialog flag. Each
 * setter commits synchronously before it returns.
 */
package cln.bestclean.optimize.virus.startup;

import android.content.Context;
import android.content.SharedPreferences;

public class CleanPrefs {
    public static void setLastCleanTimeText(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND).edit();
        editor.putString("last_clean_time", value);
        // commit writes to disk before returning; its boolean result is ignored.
        editor.commit();
    }

    public static String getLastCleanTimeText(Context context) {
        // Returns an empty string when nothing has been stored yet.
        return context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND).getString("last_clean_time", "");
    }

    public static long getLastCleanTimeLong(Context context) {
        // The current time is the default, so a value that was never stored reads as "cleaned just
        // now", giving zero elapsed time.
        long now = System.currentTimeMillis();
        SharedPreferences shared = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        return shared.getLong("last_clean_time_long", now);
    }

    public static void setLastCleanTimeLong(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND).edit();
        editor.putLong("last_clean_time_long", time);
        editor.commit();
    }

    public static boolean isShowFiveDialog(Context context) {
        SharedPreferences shared = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        // Reads false until setShowFiveDialog stores a value.
        return shared.getBoolean("show_five_dialog", false);
    }

    public static void setShowFiveDialog(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND).edit();
        editor.putBoolean("show_five_dialog", show);
        editor.commit();
    }
}
