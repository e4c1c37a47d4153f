/*
 * Reads and writes the app lock's settings in the default SharedPreferences of the application
 * context. Every setter uses commit(), so the value is written before the setter returns. Every
 * getter reads afresh, which lets LockCore see changes at its next check. Missing keys read as
 * empty passwords, an empty locked set and false switches.
 */
package cln.bestclean.optimize.virus.app.lock.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The app lock's stored settings, all in the default preferences: the two passwords as the
 * keypads report them, the set of locked packages, and the three switches of the lock service
 * (lock enabled, detector allowed = not paused, notification enabled).
 */
public class LockSettings {
    private static final String KEY_PATTERN = "lock_pattern_password";
    private static final String KEY_NUMBER = "lock_number_password";
    private static final String KEY_LOCKED_APPS = "locked_apps";
    private static final String KEY_LOCK_ENABLED = "lock_enabled";
    private static final String KEY_DETECTOR_ALLOWED = "lock_detector_allowed";
    private static final String KEY_NOTIFICATION_ENABLED = "lock_notification_enabled";

    private final SharedPreferences prefs;

    private LockSettings(Context context) {
        // Taking the application context means this object holds no Activity that was passed in.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** A light view of the preferences, which Android itself keeps once per process. */
    public static LockSettings getInstance(Context context) {
        return new LockSettings(context);
    }

    /** A null password removes the stored one. */
    public void savePattern(String pattern) {
        // commit() writes synchronously; a caller on the main thread waits for the disk write.
        prefs.edit().putString(KEY_PATTERN, pattern).commit();
    }

    public void savePin(String pin) {
        prefs.edit().putString(KEY_NUMBER, pin).commit();
    }

    public String getPatternPassword() {
        return prefs.getString(KEY_PATTERN, "");
    }

    public String getNumberPassword() {
        return prefs.getString(KEY_NUMBER, "");
    }

    public boolean isPasswordSet() {
        // True when either password is non-empty; an empty stored string counts as unset, like a
        // missing key.
        return !TextUtils.isEmpty(getPatternPassword()) || !TextUtils.isEmpty(getNumberPassword());
    }

    public boolean isAppLocked(String packageName) {
        // The default empty set is only read here, never stored.
        return prefs.getStringSet(KEY_LOCKED_APPS, new HashSet<String>()).contains(packageName);
    }

    public void setAppLocked(String packageName, boolean locked) {
        // Copies the stored set before editing: the set getStringSet returns must not be modified,
        // and writing back that same instance may not be saved.
        Set<String> apps = new HashSet<String>(prefs.getStringSet(KEY_LOCKED_APPS, new HashSet<String>()));
        // Adding a package already present or removing an absent one leaves the set unchanged, but
        // it is still written.
        if (locked) {
            apps.add(packageName);
        } else {
            apps.remove(packageName);
        }
        prefs.edit().putStringSet(KEY_LOCKED_APPS, apps).commit();
    }

    public boolean isLockEnabled() {
        return prefs.getBoolean(KEY_LOCK_ENABLED, false);
    }

    public void setLockEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_LOCK_ENABLED, enabled).commit();
    }

    public boolean isDetectorAllowed() {
        // False when missing, so the detector counts as paused until it is set.
        return prefs.getBoolean(KEY_DETECTOR_ALLOWED, false);
    }

    public void setDetectorAllowed(boolean allowed) {
        prefs.edit().putBoolean(KEY_DETECTOR_ALLOWED, allowed).commit();
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean(KEY_NOTIFICATION_ENABLED, false);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_ENABLED, enabled).commit();
    }
}
