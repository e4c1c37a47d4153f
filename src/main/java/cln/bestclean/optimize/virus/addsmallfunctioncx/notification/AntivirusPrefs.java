/*
 * Reads and writes small values in the antivirus_shared preferences file. Every method opens that
 * same file by name, so the fixed keys show_equal_boolean and show_equal_int share one namespace
 * with any key passed to the generic methods. Writes use commit, which saves the change
 * synchronously before returning.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class AntivirusPrefs {

    public static void setShowEqualBoolean(Context context, boolean resident_prompt) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("show_equal_boolean", resident_prompt);
        editor.commit();
    }

    /**
     * Returns true when the key has never been written.
     */
    public static boolean getShowEqualBoolean(Context context) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        return settings.getBoolean("show_equal_boolean", true);
    }

    public static void setShowEqualInt(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("show_equal_int", count);
        editor.commit();
    }

    /**
     * Returns 0 when the key is unset; ControlResidentNotificationActivity treats 0 as the
     * turn_off state.
     */
    public static int getShowEqualInt(Context context) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        return settings.getInt("show_equal_int", 0);
    }



    /**
     * key 名字
     * content 传递过来的String 值
     *
     */
    public static void setString(String key, Context context,String content) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, content);
        editor.commit();
    }

    /**
     * Returns an empty string instead of null for an absent key.
     */
    public static String getString(String key, Context context) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        return settings.getString(key, "");
    }

    public static void setInt(String key, Context context,int content) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, content);
        editor.commit();
    }

    /**
     * Returns 0 for an absent key; getInt throws ClassCastException if the key holds a value that
     * is not an int.
     */
    public static int getInt(String key, Context context) {
        SharedPreferences settings = context.getSharedPreferences("antivirus_shared", Context.MODE_APPEND);
        return settings.getInt(key, 0);
    }

}
